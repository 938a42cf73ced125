package ixnorex.com.protank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ixnorex.com.core.auth.AuthStateManager;
import ixnorex.com.core.helpers.Storage.StorageHelper;
import ixnorex.com.protank.activities.DashboardActivity;
import ixnorex.com.protank.activities.StartupActivity;
import ixnorex.com.testsupport.StubSession;

/**
 * The sign-in as a user does it: the server URL typed, Next tapped, the browser (played here)
 * signing in on the stand-in's authorize page and handing the redirect back to the app.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void deviceWithABrowser() {
        // With an empty bundle, no managed server URL reaches StartupActivity, so the typed or
        // stored URL is used.
        shadowOf((RestrictionsManager) app.getSystemService(Context.RESTRICTIONS_SERVICE)).setApplicationRestrictions(new Bundle());
        // The sign-in opens a browser through AppAuth, so a browser must be installed before Next
        // is tapped.
        StubSession.installBrowser(app);
    }

    private StartupActivity typeUrlAndTapNext(String url) {
        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.ServerEditText)).setText(url);
        // The work behind Next answers in the background, so callers wait with
        // StubSession.waitUntil before they check the result.
        activity.findViewById(R.id.NextButton).performClick();
        return activity;
    }

    private static String errorText(Activity activity) {
        TextView error = activity.findViewById(R.id.ErrorTextView);
        // Returns null while the error view is hidden, which lets waitUntil poll until an error
        // appears.
        return error.getVisibility() == View.VISIBLE ? error.getText().toString() : null;
    }

    @Test
    public void signInFromTheTypedUrlReachesTheDashboardAndARestartSkipsTheLoginBox() throws Exception {
        StartupActivity activity = typeUrlAndTapNext(StubSession.baseUrl());
        // The returned authorize URI must carry prompt=login, so the server asks for the name and
        // password even if it already knows the user.
        assertTrue(StubSession.signInThroughBrowser(activity, "dispecer", "heslo").toString().contains("prompt=login"));

        // The activity finishes only after the redirect and the token exchange are done, so this
        // waits for it before reading the started intent.
        StubSession.waitUntil(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        // The stored URL has its /app_dev/ segment upper-cased, the same form that
        // StubSession.signIn saves.
        assertEquals(StubSession.baseUrl().replace("/app_dev/", "/APP_DEV/"), StorageHelper.getBaseUrl(app));
        assertTrue(AuthStateManager.getInstance(app).getCurrent().isAuthorized());

        // A second launch reads the stored URL and authorized state, then goes on to the dashboard
        // without ever inflating the login box.
        StartupActivity again = Robolectric.buildActivity(StartupActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertNull(again.findViewById(R.id.LoginBoxRelativeLayout));
        assertEquals(DashboardActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEmptyUrlAndADeniedSignInShowTheirErrors() throws Exception {
        StartupActivity empty = typeUrlAndTapNext("");
        // The empty URL fails in the background, so this waits until the error text is shown.
        StubSession.waitUntil(() -> errorText(empty) != null);
        assertEquals("Failed to retrieve discovery document", errorText(empty));
        assertEquals(View.INVISIBLE, empty.findViewById(R.id.ProgressBar).getVisibility());

        StartupActivity denied = typeUrlAndTapNext(StubSession.baseUrl());
        // A null user makes the browser post deny=1 instead of credentials.
        StubSession.signInThroughBrowser(denied, null, null);
        StubSession.waitUntil(() -> errorText(denied) != null);
        assertNotNull(errorText(denied));
        assertTrue(errorText(denied), errorText(denied).startsWith("Authorization flow failed: "));
        // The denied flow must leave the stored auth state unauthorized.
        assertTrue(!AuthStateManager.getInstance(app).getCurrent().isAuthorized());
    }

    @Test
    public void aManagedServerUrlReplacesTheStoredOne() {
        StorageHelper.saveBaseUrl(app, "http://127.0.0.1:1/OLD/");
        Bundle restrictions = new Bundle();
        restrictions.putString("serverUrl", "http://127.0.0.1:2/MANAGED/");
        // The managed serverUrl is set after an older URL is saved, so the test shows that the
        // managed value wins over storage.
        shadowOf((RestrictionsManager) app.getSystemService(Context.RESTRICTIONS_SERVICE)).setApplicationRestrictions(restrictions);

        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        assertEquals("http://127.0.0.1:2/MANAGED/", ((EditText) activity.findViewById(R.id.ServerEditText)).getText().toString());
    }
}
