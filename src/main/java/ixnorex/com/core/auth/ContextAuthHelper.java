/*
 * Obtains current OAuth access and ID tokens through AppAuth and hands them to an
 * AuthStateActionCallback, refreshing them first when needed. Each public entry point first builds
 * a new AuthorizationService through recreateAuthorizationService, then works on the AuthState
 * held by the shared AuthStateManager, authenticating the client with AuthHelper.SECRET. When a
 * result arrives, the updated state goes back to the manager unless the error is a network error,
 * the callback runs, and the service is disposed.
 */
package ixnorex.com.core.auth;

import android.content.Context;
import android.util.Log;

import androidx.browser.customtabs.CustomTabsIntent;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import net.openid.appauth.AppAuthConfiguration;
import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.ClientSecretBasic;
import net.openid.appauth.TokenRequest;
import net.openid.appauth.TokenResponse;
import net.openid.appauth.browser.AnyBrowserMatcher;

import ixnorex.com.core.auth.CopiedUtils.AuthStateActionCallback;
import ixnorex.com.core.auth.CopiedUtils.MySystemClock;
import ixnorex.com.core.auth.CopiedUtils.MyTokenRequestTaskSync;

public class ContextAuthHelper {

    /**
     * Rebuilt at the start of each action call and disposed once that call's callback has run.
     */
    protected AuthorizationService mAuthService;
    protected AuthStateManager mAuthStateManager;
    /**
     * Both references are reset to null whenever the service is rebuilt.
     */
    protected final AtomicReference<AuthorizationRequest> mAuthRequest = new AtomicReference<>();
    protected final AtomicReference<CustomTabsIntent> mAuthIntent = new AtomicReference<>();

    protected static final String TAG = "ContextAuthHelper";

    protected Context mActivity;

    /**
     * The context is kept and later passed to every AuthorizationService built from it.
     */
    public ContextAuthHelper(Context context) {
        mAuthStateManager = AuthStateManager.getInstance(context);
        this.mActivity = context;
    }

    /**
     * AppAuth decides whether a refresh is needed and calls back once with the outcome.
     */
    public void performActionWithFreshTokens(final AuthStateActionCallback action) {

        recreateAuthorizationService();

        ClientSecretBasic clientSecretBasic = new ClientSecretBasic(AuthHelper.SECRET);
        mAuthStateManager.getCurrent().performActionWithFreshTokens(mAuthService, clientSecretBasic, new AuthState.AuthStateAction() {
            @Override
            public void execute(String accessToken, String idToken, AuthorizationException ex) {

                // State is stored only when the error is null or not a network error, so a
                // connectivity failure does not overwrite the saved state.
                if (!AuthHelper.isNetworkErrorException(ex)) {
                    mAuthStateManager.replace(mAuthStateManager.getCurrent());
                }

                // The second argument is the ready-made Authorization header value, e.g. "Bearer
                // abc" for token "abc".
                action.execute(accessToken, "Bearer " + accessToken, idToken, ex);
                // Disposed after the callback, so a service serves a single action.
                mAuthService.dispose();
            }
        });
    }


    /**
     * Same contract as performActionWithFreshTokens, but the refresh runs through
     * MyTokenRequestTaskSync instead of AuthState's own refresh.
     */
    public void performActionWithFreshTokensSync(final AuthStateActionCallback action) {

        recreateAuthorizationService();

        ClientSecretBasic clientSecretBasic = new ClientSecretBasic(AuthHelper.SECRET);

        AuthState state = mAuthStateManager.getCurrent();
        // Fast path: with no refresh needed, the cached tokens go straight to the callback with no
        // error.
        if (!state.getNeedsTokenRefresh()) {
            action.execute(state.getAccessToken(), "Bearer " + state.getAccessToken(), state.getIdToken(), null);
            mAuthService.dispose();
            return;
        }

        // Builds the refresh-token request from the current state, with no extra parameters.
        TokenRequest request = state.createTokenRefreshRequest(Collections.<String, String>emptyMap());
        MyTokenRequestTaskSync tokenRequestTask = new MyTokenRequestTaskSync(
                request,
                clientSecretBasic,
                AuthHelper.getConnectionBuilder(),
                MySystemClock.INSTANCE,
                new AuthorizationService.TokenResponseCallback() {
                    @Override
                    public void onTokenRequestCompleted(TokenResponse tokenResponse, AuthorizationException ex) {
                        // The state records either the new tokens or the failure before any token
                        // is read.
                        mAuthStateManager.getCurrent().update(tokenResponse, ex);
                        String accessToken = null;
                        String idToken = null;

                        // On failure both tokens stay null, so the header argument becomes the
                        // string "Bearer null".
                        if (ex == null) {
                            accessToken = mAuthStateManager.getCurrent().getAccessToken();
                            idToken = mAuthStateManager.getCurrent().getIdToken();
                        }

                        if (!AuthHelper.isNetworkErrorException(ex)) {
                            mAuthStateManager.replace(mAuthStateManager.getCurrent());
                        }

                        action.execute(accessToken, "Bearer " + accessToken, idToken, ex);
                        mAuthService.dispose();
                    }
                });

        //Start it
        tokenRequestTask.start();

    }

    /**
     * Disposes any previous service before replacing it.
     */
    protected void recreateAuthorizationService() {
        if (mAuthService != null) {
            Log.i(TAG, "Discarding existing AuthService instance");
            mAuthService.dispose();
        }

        mAuthService = createAuthorizationService();
        mAuthRequest.set(null);
        mAuthIntent.set(null);
    }

    /**
     * Accepts any browser and uses AuthHelper's connection builder for network calls.
     */
    protected AuthorizationService createAuthorizationService() {
        Log.i(TAG, "Creating authorization service");
        AppAuthConfiguration.Builder builder = new AppAuthConfiguration.Builder();
        builder.setBrowserMatcher(AnyBrowserMatcher.INSTANCE);
        builder.setConnectionBuilder(AuthHelper.getConnectionBuilder());

        return new AuthorizationService(mActivity, builder.build());
    }
}
