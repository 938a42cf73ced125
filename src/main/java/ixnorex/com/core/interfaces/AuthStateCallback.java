/*
 * Callbacks a login flow reports debug text, errors, progress and success through.
 */
package ixnorex.com.core.interfaces;

public interface AuthStateCallback {
    void setDebugText(String text);
    void setLoginError(String error);
    void showProgressBar(boolean show);
    void onAuthorized();
}
