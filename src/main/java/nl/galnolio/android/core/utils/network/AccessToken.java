/*
 * Holds an OAuth token reply and decides when it expires. fromJson fills a token from the server's
 * JSON, createdAt records when the token object was made, and isValid compares createdAt plus
 * expiresIn seconds with the current clock. Both constructors set createdAt, so the expiry clock
 * starts at construction unless a stored time is passed in.
 */
package nl.galnolio.android.core.utils.network;

import org.json.JSONObject;

public class AccessToken {

  public AccessToken() {
    // Starting the clock here means a token parsed by fromJson expires relative to parsing time,
    // not to any issue time from the server.
    this.createdAt = System.currentTimeMillis();
  }

  public AccessToken( String accessToken, String tokenType, long expiresIn, String scope, String state, String visitorUuid, long createdAt ) {
    this.accessToken = accessToken;
    this.tokenType = tokenType;
    this.expiresIn = expiresIn;
    this.scope = scope;
    this.state = state;
    this.visitorUuid = visitorUuid;
    // Passing -1 stamps the current time; any other value, such as a saved time, is kept, so a
    // restored token keeps its original expiry.
    this.createdAt = createdAt == -1 ? System.currentTimeMillis() : createdAt;
  }

  private String accessToken;
  private String tokenType;
  private long expiresIn;
  private String scope;
  private String state;
  private String visitorUuid;
  private long createdAt;


  public static AccessToken fromJson( JSONObject tokenJson ) {
    AccessToken token = new AccessToken();
    // Without an access_token key the result is null rather than an empty token, so callers must
    // check for null. String fields missing from the reply become empty strings through optString.
    if ( tokenJson.has("access_token") ) {
      token.setAccessToken(tokenJson.optString("access_token"));
      token.setScope(tokenJson.optString("scope"));
      token.setTokenType(tokenJson.optString("token_type"));
      token.setState(tokenJson.optString("state"));
      token.setVisitorUuid(tokenJson.optString("visitor_uuid"));
      // isNull is true for a missing key or a JSON null, and either case leaves expiresIn at 0.
      if ( !tokenJson.isNull("expires_in") ) {
        token.setExpiresIn(tokenJson.optLong("expires_in"));
      }
    }
    else token = null;
    return token;
  }

  /**
   * @return The createdAt
   */
  public long getCreatedAt() {
    return createdAt;
  }

  /**
   * @param expiresIn The expires_in
   */
  public void setExpiresIn( final long expiresIn ) {
    this.expiresIn = expiresIn;
  }

  /**
   * @param accessToken The access_token
   */
  public void setAccessToken( final String accessToken ) {
    this.accessToken = accessToken;
  }

  /**
   * @return The visitoruuid
   */
  public String getVisitorUuid() {
    return visitorUuid;
  }

  /**
   * @param tokenType The token_type
   */
  public void setTokenType( final String tokenType ) {
    this.tokenType = tokenType;
  }

  /**
   * @return The scope
   */
  public String getScope() {
    return scope;
  }

  /**
   * @param state The state
   */
  public void setState( final String state ) {
    this.state = state;
  }

  public String getState() {
    return state;
  }


  /**
   * @param scope The scope
   */
  public void setScope( final String scope ) {
    this.scope = scope;
  }

  /**
   * @return The expires_in
   */
  public long getExpiresIn() {
    return expiresIn;
  }

  /**
   * @param visitorUuid The visitoruuid
   */
  public void setVisitorUuid( final String visitorUuid ) {
    this.visitorUuid = visitorUuid;
  }

  /**
   * @return The token_type
   */
  public String getTokenType() {
    return tokenType;
  }

  /**
   * @return The access_token
   */
  public String getAccessToken() {
    return accessToken;
  }

  public boolean isValid(){
    // Expiry in milliseconds is createdAt plus expiresIn times 1000: createdAt 1,000,000 and
    // expiresIn 3600 give 4,600,000, and the token is valid until then. With expiresIn 0 the token
    // is invalid at once.
    return (getCreatedAt()+ (getExpiresIn()*1000)) > System.currentTimeMillis();
  }
}
