/*
 * Read-only holder for one query clause of type WHERE or ORDER. Depending on the constructor it
 * carries a single value or a first and second value; the fields a constructor does not set stay
 * null, and the no-argument constructor leaves all of them null.
 */
package nl.galnolio.android.core.utils;

public class QueryClause {
	
	public static enum ClauseType {WHERE, ORDER};

	private ClauseType type;
	private String firstValue;
	private String secondValue;
	private String value;
	
	public QueryClause() {
	}
	
	public QueryClause(ClauseType type, String value) {
		this.type = type;
		this.value = value;
	}
	
	public QueryClause(ClauseType type, String firstValue, String secondValue) {
		this.type = type;
		this.firstValue = firstValue;
		this.secondValue = secondValue;
	}
	
	public ClauseType getType() {
		return type;
	}
	
	public String getFirstValue() {
		return firstValue;
	}
	
	public String getSecondValue() {
		return secondValue;
	}
	
	public String getValue() {
		return value;
	}
}
