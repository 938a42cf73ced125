/*
 * Receives the result of a token action: the raw access token, its Bearer header form, the ID
 * token and any error.
 */
package ixnorex.com.core.auth.CopiedUtils;

public interface AuthStateActionCallback {
    void execute(String accessToken, String accessTokenAuthorizationHeader, String idToken, Exception ex);
}
