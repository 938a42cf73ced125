package ixnorex.com.core.auth;

import android.content.Context;
import android.content.SharedPreferences;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.TokenResponse;

import org.json.JSONException;

/**
 * Keeps the one AuthState of the app, in memory and as JSON in its own shared preferences.
 */
public class AuthStateManager {

    private static final String STORE_NAME = "AuthState";
    private static final String KEY_STATE = "state";

    private static AuthStateManager instance;

    private final Context appContext;
    private final SharedPreferences prefs;
    private AuthState currentAuthState;

    private AuthStateManager(Context context) {
        appContext = context.getApplicationContext();
        prefs = appContext.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * One manager a process; a new application (a new process) gets a new one.
     */
    public static synchronized AuthStateManager getInstance(Context context) {
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new AuthStateManager(context);
        }
        return instance;
    }

    /**
     * The same object until replace is called, so changes made to it in place can be written back
     * with replace(getCurrent()).
     */
    public synchronized AuthState getCurrent() {
        if (currentAuthState == null) {
            currentAuthState = readState();
        }
        return currentAuthState;
    }

    public synchronized AuthState replace(AuthState state) {
        prefs.edit().putString(KEY_STATE, state == null ? null : state.jsonSerializeString()).commit();
        currentAuthState = state;
        return state;
    }

    public synchronized AuthState updateAfterAuthorization(AuthorizationResponse response, AuthorizationException ex) {
        AuthState current = getCurrent();
        current.update(response, ex);
        return replace(current);
    }

    public synchronized AuthState updateAfterTokenResponse(TokenResponse response, AuthorizationException ex) {
        AuthState current = getCurrent();
        current.update(response, ex);
        return replace(current);
    }

    private AuthState readState() {
        String json = prefs.getString(KEY_STATE, null);
        if (json == null) {
            return new AuthState();
        }
        try {
            return AuthState.jsonDeserialize(json);
        } catch (JSONException ex) {
            return new AuthState();
        }
    }
}
