/*
 * Plain holder pairing a user id with its access token string.
 */
package ixnorex.com.core.models;

public class AccessTokenWrapper {
    public String UserId;
    public String AccessToken;
}
