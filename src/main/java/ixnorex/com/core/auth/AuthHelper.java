/*
 * Runs an OpenID Connect authorization-code login through AppAuth and reports progress through an
 * optional AuthStateCallback. start fetches the discovery document from the base URL and stores
 * the configuration in the auth state manager. It then sets the client ID and builds the
 * authorization request. A custom-tab intent is prepared on the single-thread executor, and the
 * browser is launched with startActivityForResult. The host activity must forward onActivityResult
 * here: a returned code is exchanged for tokens using the client secret, and the outcome ends in
 * displayAuthorized or displayNotAuthorized. The request, intent and service fields come from
 * ContextAuthHelper and are shared between the UI thread and the executor.
 */
package ixnorex.com.core.auth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.auth0.android.jwt.JWT;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.ClientSecretBasic;
import net.openid.appauth.ResponseTypeValues;
import net.openid.appauth.TokenRequest;
import net.openid.appauth.TokenResponse;
import net.openid.appauth.connectivity.ConnectionBuilder;

import ixnorex.com.core.R;
import ixnorex.com.core.helpers.BaseFunctions;
import ixnorex.com.core.interfaces.AuthStateCallback;

public class AuthHelper extends ContextAuthHelper{
    /**
     * Space-separated scopes are sent as-is in the authorization request.
     */
    public static String AUTHORIZATION_SCOPE = "pd1_defects_mobile_api offline_access pd3_waste_apigateway";
    public static String SECRET = "YOUR_CLIENT_SECRET";
    public static String CLIENT_ID = "YOUR_CLIENT_ID";

    /**
     * Matches only AppAuth's general network error, by both code and description; a null exception
     * gives false.
     */
    public static boolean isNetworkErrorException(AuthorizationException ex) {
        return ex != null
                && ex.code == AuthorizationException.GeneralErrors.NETWORK_ERROR.code
                && ex.errorDescription.equals(AuthorizationException.GeneralErrors.NETWORK_ERROR.errorDescription);
    }

    private static final String TAG = "AuthHelper";
    /**
     * Request code passed to startActivityForResult and checked in onActivityResult to recognise
     * the login result.
     */
    private static final int RC_AUTH = 100;
    private static final String EXTRA_FAILED = "failed";

    /**
     * Optional; every use checks it for null, so without it the flow runs but reports nothing.
     */
    private AuthStateCallback mAuthStateCallback;

    private Activity mActivity;
    /**
     * Atomic because initializeClient sets it on the executor thread while createAuthRequest reads
     * it on the UI thread.
     */
    private final AtomicReference<String> mClientId = new AtomicReference<>();
    private String mBaseUrl;
    private boolean mUsePendingIntents;

    /**
     * A {@link CountDownLatch} to signal the completion of {@link AuthorizationService} warm-up.
     * It is recreated in {@link #warmUpBrowser()} and decremented when warm-up has been
     * completed. The {@link #doAuth()} function will block on this latch.
     */
    private CountDownLatch mAuthIntentLatch = new CountDownLatch(1);

    /**
     * One thread runs tasks in submission order, so the browser warm-up queued by warmUpBrowser
     * always runs before the doAuth queued right after it.
     */
    private ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public AuthHelper(Activity activity)
    {
        super(activity);

        mAuthStateManager = AuthStateManager.getInstance(activity);
        mActivity = activity;
        recreateAuthorizationService();
    }

    /**
     * Returns this so calls can be chained, for example new
     * AuthHelper(activity).setCallback(cb).start(url); set the callback before start so early
     * errors are reported.
     */
    public AuthHelper setCallback(AuthStateCallback callback)
    {
        mAuthStateCallback = callback;
        return this;
    }

    public boolean isAuthorized (){
          return mAuthStateManager.getCurrent().isAuthorized();
    }

    /**
     * baseUrl must not be null, since getDiscoveryUri reads its length; the rest of the flow
     * continues asynchronously from the discovery callback.
     */
    public void start(String baseUrl)
    {
        mBaseUrl = baseUrl;

        initializeAppAuth();
    }

    /**
     * Three outcomes for the login request: a response carrying a code goes on to token exchange,
     * an exception is reported as a failure, and an empty result asks for reauthorization. Other
     * request codes are only looked at when cancelled.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(requestCode == RC_AUTH)
        {
            AuthorizationResponse response = AuthorizationResponse.fromIntent(data);
            AuthorizationException ex = AuthorizationException.fromIntent(data);

            if (response != null || ex != null)
                mAuthStateManager.updateAfterAuthorization(response, ex);

            // Only a response that actually carries a code starts the exchange; everything else
            // ends here.
            if (response != null && response.authorizationCode != null)
            {
                mAuthStateManager.updateAfterAuthorization(response, ex);
                exchangeAuthorizationCode(response);
            }
            else if (ex != null)
            {
                displayNotAuthorized("Authorization flow failed: " + ex.getMessage());
                if(mAuthStateCallback != null)
                    mAuthStateCallback.setLoginError("Authorization flow failed: " + ex.getMessage());
            }
            else
            {
                displayNotAuthorized("No authorization state retained - reauthorization required");
                if(mAuthStateCallback != null)
                    mAuthStateCallback.setLoginError("No authorization state retained - reauthorization required");
            }

            // The code exchange hides the progress bar itself when it answers.
            if(mAuthStateCallback != null && (response == null || response.authorizationCode == null))
                mAuthStateCallback.showProgressBar(false);
        }
        else if(resultCode == Activity.RESULT_CANCELED)
        {
            if(mAuthStateCallback != null)
                mAuthStateCallback.setLoginError("Auth canceled");
        }
    }

    /**
     * Clears the debug text and hides the progress bar along with the error, leaving the UI in a
     * stopped state.
     */
    public void displayNotAuthorized(String explanation) {
        if(mAuthStateCallback != null)
        {
            mAuthStateCallback.setLoginError(explanation);
            mAuthStateCallback.setDebugText(null);
            mAuthStateCallback.showProgressBar(false);
        }
    }

    /**
     * onAuthorized is called last, after the error is cleared and the progress bar is hidden.
     */
    public void displayAuthorized()
    {
        if(mAuthStateCallback != null)
        {
            mAuthStateCallback.showProgressBar(false);
            mAuthStateCallback.setLoginError(null);
            mAuthStateCallback.setDebugText("AUTHORIZED");
            mAuthStateCallback.showProgressBar(false);
            mAuthStateCallback.onAuthorized();
        }
    }

    /**
     * The progress bar stays visible until handleCodeExchangeResponse reports the result.
     */
    private void exchangeAuthorizationCode(AuthorizationResponse authorizationResponse) {
        if(mAuthStateCallback != null)
        {
            mAuthStateCallback.setDebugText("Exchanging authorization code");
            mAuthStateCallback.showProgressBar(true);
        }

        performTokenRequest(
                authorizationResponse.createTokenExchangeRequest(),
                this::handleCodeExchangeResponse);
    }

    private void handleCodeExchangeResponse(
            TokenResponse tokenResponse,
            AuthorizationException authException) {

        // Success is judged from the updated state's isAuthorized, not from whether tokenResponse
        // is null. When an exception exists its error code is appended to the message.
        mAuthStateManager.updateAfterTokenResponse(tokenResponse, authException);
        if (!mAuthStateManager.getCurrent().isAuthorized()) {
            final String message = "Authorization Code exchange failed"
                    + ((authException != null) ? authException.error : "");

            // UI updates are marshalled to the main thread whichever thread delivers the token
            // callback.
            mActivity.runOnUiThread(() -> displayNotAuthorized(message));
        } else {
            mActivity.runOnUiThread(this::displayAuthorized);
        }
    }

    /**
     * The client authenticates to the token endpoint with SECRET in an HTTP Basic Authorization
     * header.
     */
    private void performTokenRequest(TokenRequest request, AuthorizationService.TokenResponseCallback callback)
    {
        ClientSecretBasic secretBasic = new ClientSecretBasic(SECRET);
        mAuthService.performTokenRequest(request, secretBasic, callback);
    }


    /**
     * Progress is shown on the UI thread before doAuth blocks on the executor.
     */
    private void startAuth(){
        if(mAuthStateCallback != null)
            mAuthStateCallback.showProgressBar(true);

        mExecutor.submit(this::doAuth);
    }

    /**
     * On a parse failure null is returned and handed to the request builder.
     */
    private Uri getRedirectUri() {
        try {
            return Uri.parse("com.ixnorex.protank:/oauth2redirect");
        } catch (Throwable throwable) {
            Log.e(TAG, "getRedirectUri parse failed");
        }

        return null;
    }

    private Uri getDiscoveryUri() {
        // Appends the discovery path after ensuring exactly one slash: base "x" and base "x/" both
        // give "x/Identity/.well-known/openid-configuration". An empty base gives the bare
        // relative path.
        String discoveryUrl = mBaseUrl;

        if (discoveryUrl.length() > 0 && discoveryUrl.charAt(discoveryUrl.length() - 1) != '/') discoveryUrl += '/';
        discoveryUrl += "Identity/.well-known/openid-configuration";

        try {
            return Uri.parse(discoveryUrl);
        } catch (Throwable throwable) {
            Log.e(TAG, "getDiscoveryUri parse failed");
        }

        return null;
    }

    /**
     * Order matters: the request must exist before the warm-up reads mAuthRequest, and the warm-up
     * must be queued before doAuth so the executor runs it first.
     */
    private void initializeAuthRequest() {
        createAuthRequest();
        warmUpBrowser();
        startAuth();
    }

    private void warmUpBrowser() {
        // A fresh latch per request makes doAuth wait for this request's intent rather than one
        // left from an earlier run.
        mAuthIntentLatch = new CountDownLatch(1);
        // Runs on the executor thread; counting down only after mAuthIntent is set guarantees
        // doAuth sees the built intent.
        mExecutor.execute(() -> {
            Log.i(TAG, "Warming up browser instance for auth request");
            CustomTabsIntent.Builder intentBuilder =
                    mAuthService.createCustomTabsIntentBuilder(mAuthRequest.get().toUri());
            intentBuilder.setToolbarColor(ContextCompat.getColor(mActivity, R.color.colorPrimary));
            mAuthIntent.set(intentBuilder.build());
            mAuthIntentLatch.countDown();
        });
    }

    /**
     * Uses the configuration stored by handleConfigurationRetrievalResult and the client ID set by
     * initializeClient. The OIDC prompt value "login" asks the server to show its login screen
     * even if a session exists.
     */
    private void createAuthRequest() {
        AuthorizationRequest.Builder authRequestBuilder =
                new AuthorizationRequest.Builder(
                        mAuthStateManager.getCurrent().getAuthorizationServiceConfiguration(),
                        mClientId.get(),
                        ResponseTypeValues.CODE,
                        getRedirectUri())
                        .setScope(AUTHORIZATION_SCOPE)
                        .setPrompt("login");

        mAuthRequest.set(authRequestBuilder.build());
    }

    private void initializeClient() {
        // CLIENT_ID is a mutable static; if it has been set to null, the flow stops here without
        // any callback.
        if (CLIENT_ID != null) {
            Log.i(TAG, "Using static client ID: " + CLIENT_ID);
            mClientId.set(CLIENT_ID);
            // This method runs on the executor, so the request setup hops back to the UI thread.
            mActivity.runOnUiThread(this::initializeAuthRequest);
        }
    }

    private void initializeAppAuth() {
        Log.i(TAG, "Initializing AppAuth");

        Log.i(TAG, "Retrieving OpenID discovery doc");
        // The fetch is asynchronous and calls back with either a configuration or an exception.
        AuthorizationServiceConfiguration.fetchFromUrl(
                getDiscoveryUri(),
                this::handleConfigurationRetrievalResult,
                getConnectionBuilder());
    }

    private void handleConfigurationRetrievalResult(
            AuthorizationServiceConfiguration config,
            AuthorizationException ex) {

        // A missing configuration ends the flow after reporting the error and hiding progress.
        if (config == null) {
            Log.i(TAG, "Failed to retrieve discovery document", ex);

            if(mAuthStateCallback != null)
            {
                mAuthStateCallback.setLoginError("Failed to retrieve discovery document");
                mAuthStateCallback.showProgressBar(false);
            }
            return;
        }

        Log.i(TAG, "Discovery document retrieved");

        // Replaces any previous state with a fresh one that holds only the new configuration,
        // dropping earlier tokens.
        mAuthStateManager.replace(new AuthState(config));
        mExecutor.submit(this::initializeClient);
    }

    /**
     * Waits for the browser warm-up, then starts the authorization request activity.
     */
    private void doAuth() {
        try {
            // If interrupted, the wait ends and the request is launched with whatever intent is
            // currently stored.
            mAuthIntentLatch.await();
        } catch (InterruptedException ex) {
            Log.w(TAG, "Interrupted while waiting for auth intent");
        }

        Intent intent = mAuthService.getAuthorizationRequestIntent(
                mAuthRequest.get(),
                mAuthIntent.get());

        // doAuth runs on the executor; an activity is started from the main thread.
        mActivity.runOnUiThread(() -> mActivity.startActivityForResult(intent, RC_AUTH));
    }

    @SuppressWarnings("deprecation")
    private int getColorCompat(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return mActivity.getColor(color);
        } else {
            return mActivity.getResources().getColor(color);
        }
    }

    public void signOut() {
        // discard the authorization and token state, but retain the configuration and
        // dynamic client registration (if applicable), to save from retrieving them again.
        AuthState currentState = mAuthStateManager.getCurrent();
        AuthState clearedState =
                new AuthState(currentState.getAuthorizationServiceConfiguration());
        if (currentState.getLastRegistrationResponse() != null) {
            clearedState.update(currentState.getLastRegistrationResponse());
        }
        mAuthStateManager.replace(clearedState);

        BaseFunctions.logout(mActivity);
    }

    /**
     * Used for the discovery fetch: 15 s to connect, 10 s to read, and 3xx responses are returned
     * as-is instead of followed.
     */
    public static ConnectionBuilder getConnectionBuilder() {
        return uri -> {
            HttpURLConnection conn = (HttpURLConnection) new URL(uri.toString()).openConnection();
            conn.setConnectTimeout((int) TimeUnit.SECONDS.toMillis(15));
            conn.setReadTimeout((int) TimeUnit.SECONDS.toMillis(10));
            conn.setInstanceFollowRedirects(false);
            return conn;
        };
    }

    /**
     * Decodes the JWT payload and returns its sub claim; a null token yields an empty string
     * instead.
     */
    public static String getUserIdFromToken(String token)
    {
        if(token != null)
        {
            JWT jwt = new JWT(token);
            return jwt.getSubject();
        }

        return "";
    }
}
