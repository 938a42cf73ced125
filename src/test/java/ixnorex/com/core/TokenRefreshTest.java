/*
 * Robolectric tests of ContextAuthHelper's token refresh after StubSession.signIn.
 * expireAccessToken flags the stored AuthState as needing a refresh and returns the old access
 * token. Each test then checks that the callback receives a different token. The asynchronous
 * variant is polled while the main looper is idled. The synchronous one has answered by the time
 * it returns. A later forced refresh with the refresh token "unknown" must hand the callback an
 * exception.
 */
package ixnorex.com.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import net.openid.appauth.AuthState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import ixnorex.com.core.auth.AuthStateManager;
import ixnorex.com.core.auth.ContextAuthHelper;
import ixnorex.com.testsupport.StubSession;

@RunWith(RobolectricTestRunner.class)
public class TokenRefreshTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * setNeedsTokenRefresh only changes this object. replace writes the flagged state back into
     * the manager, where the helper call and the later asserts read it.
     */
    private String expireAccessToken() {
        AuthState state = AuthStateManager.getInstance(context).getCurrent();
        state.setNeedsTokenRefresh(true);
        AuthStateManager.getInstance(context).replace(state);
        return state.getAccessToken();
    }

    @Test
    public void anExpiredAccessTokenIsRefreshed() throws Exception {
        StubSession.signIn(context);
        String old = expireAccessToken();

        AtomicReference<String[]> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        new ContextAuthHelper(context).performActionWithFreshTokens((accessToken, header, idToken, ex) -> {
            result.set(new String[]{accessToken, header});
            error.set(ex);
        });
        // Polls at most 100 times with 50 ms sleeps, about five seconds in all. Each turn idles
        // the main looper so a callback posted there can run. The loop ends as soon as the
        // callback has set the result.
        for (int i = 0; i < 100 && result.get() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertNotNull(result.get());
        assertNull(error.get());
        assertNotEquals(old, result.get()[0]);
        // The header must be the new access token prefixed with "Bearer ". The stored state must
        // hold that same token, with its refresh flag cleared.
        assertEquals("Bearer " + result.get()[0], result.get()[1]);
        AuthState stored = AuthStateManager.getInstance(context).getCurrent();
        assertEquals(result.get()[0], stored.getAccessToken());
        assertFalse(stored.getNeedsTokenRefresh());
    }

    @Test
    public void theSyncVariantRefreshesOnTheCallingThreadAndReportsARefusedRefresh() throws Exception {
        StubSession.signIn(context);
        String old = expireAccessToken();

        AtomicReference<String> token = new AtomicReference<>();
        new ContextAuthHelper(context).performActionWithFreshTokensSync((accessToken, header, idToken, ex) -> token.set(accessToken));
        assertNotNull(token.get());
        assertNotEquals(old, token.get());

        // the refresh token was used up: a second refresh with the old one is refused
        AuthState state = AuthStateManager.getInstance(context).getCurrent();
        // The update uses a response built from the state's own refresh request. It swaps in the
        // refresh token "unknown", so the next forced refresh sends that token and the callback's
        // exception is expected to be set.
        state.update(new net.openid.appauth.TokenResponse.Builder(state.createTokenRefreshRequest())
                .setAccessToken("x").setRefreshToken("unknown").setTokenType("Bearer").build(), null);
        expireAccessToken();
        AtomicReference<Exception> error = new AtomicReference<>();
        new ContextAuthHelper(context).performActionWithFreshTokensSync((accessToken, header, idToken, ex) -> error.set(ex));
        assertNotNull(error.get());
    }
}
