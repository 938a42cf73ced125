package ixnorex.com.core.interfaces;

/**
 * Receives debug text, login errors, progress visibility and the authorized signal.
 */
public interface AuthStateCallback {
    void setDebugText(String s);
    void setLoginError(String s);
    void showProgressBar(boolean show);
    void onAuthorized();
}
