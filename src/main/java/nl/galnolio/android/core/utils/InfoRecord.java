package nl.galnolio.android.core.utils;

/**
 * Five strings that stay fixed after construction. The no-argument constructor leaves all five
 * null.
 */
public class InfoRecord {
  private String first;
  private String second;
  private String third;
  private String fourth;
  private String fifth;

  public InfoRecord() {

  }

  /**
   * The arguments are stored in order, from first to fifth.
   */
  public InfoRecord(String first, String second, String third, String fourth, String fifth) {
    this.first = first;
    this.second = second;
    this.third = third;
    this.fourth = fourth;
    this.fifth = fifth;
  }

  public String getFifth() {
    return fifth;
  }

  public String getFirst() {
    return first;
  }

  public String getSecond() {
    return second;
  }

  public String getThird() {
    return third;
  }

  public String getFourth() {
    return fourth;
  }
}
