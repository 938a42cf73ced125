package ixnorex.com.protank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.RestrictionsManager;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.openid.appauth.AuthorizationManagementActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.function.BooleanSupplier;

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
        shadowOf((RestrictionsManager) app.getSystemService(Context.RESTRICTIONS_SERVICE)).setApplicationRestrictions(new Bundle());
        PackageInfo browser = new PackageInfo();
        browser.packageName = "org.example.browser";
        browser.signatures = new Signature[]{new Signature("01020304")};
        shadowOf(app.getPackageManager()).installPackage(browser);
        ComponentName main = new ComponentName("org.example.browser", "org.example.browser.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private StartupActivity typeUrlAndTapNext(String url) {
        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.ServerEditText)).setText(url);
        activity.findViewById(R.id.NextButton).performClick();
        return activity;
    }

    /** The browser's part: shows the authorize page, signs in (or denies) and returns the redirect to the app. */
    private void signInInBrowser(StartupActivity activity, String user, String password) throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        waitUntil(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(AuthorizationManagementActivity.class.getName(), started.intent.getComponent().getClassName());

        ActivityController<AuthorizationManagementActivity> management =
                Robolectric.buildActivity(AuthorizationManagementActivity.class, started.intent).setup();
        Uri authorizeUri = shadowOf(management.get()).getNextStartedActivity().getData();
        assertTrue(authorizeUri.toString().contains("prompt=login"));
        Uri redirect = StubSession.browse(authorizeUri, user, password);

        management.pause().stop()
                .newIntent(AuthorizationManagementActivity.createResponseHandlingIntent(app, redirect))
                .restart().start().resume();
        shadow.receiveResult(started.intent, shadowOf(management.get()).getResultCode(), shadowOf(management.get()).getResultIntent());
    }

    private static String errorText(Activity activity) {
        TextView error = activity.findViewById(R.id.ErrorTextView);
        return error.getVisibility() == View.VISIBLE ? error.getText().toString() : null;
    }

    @Test
    public void signInFromTheTypedUrlReachesTheDashboardAndARestartSkipsTheLoginBox() throws Exception {
        StartupActivity activity = typeUrlAndTapNext(StubSession.baseUrl());
        signInInBrowser(activity, "dispecer", "heslo");

        waitUntil(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(StubSession.baseUrl().replace("/app_dev/", "/APP_DEV/"), StorageHelper.getBaseUrl(app));
        assertTrue(AuthStateManager.getInstance(app).getCurrent().isAuthorized());

        StartupActivity again = Robolectric.buildActivity(StartupActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertNull(again.findViewById(R.id.LoginBoxRelativeLayout));
        assertEquals(DashboardActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEmptyUrlAndADeniedSignInShowTheirErrors() throws Exception {
        StartupActivity empty = typeUrlAndTapNext("");
        waitUntil(() -> errorText(empty) != null);
        assertEquals("Failed to retrieve discovery document", errorText(empty));
        assertEquals(View.INVISIBLE, empty.findViewById(R.id.ProgressBar).getVisibility());

        StartupActivity denied = typeUrlAndTapNext(StubSession.baseUrl());
        signInInBrowser(denied, null, null);
        waitUntil(() -> errorText(denied) != null);
        assertNotNull(errorText(denied));
        assertTrue(errorText(denied), errorText(denied).startsWith("Authorization flow failed: "));
        assertTrue(!AuthStateManager.getInstance(app).getCurrent().isAuthorized());
    }

    @Test
    public void aManagedServerUrlReplacesTheStoredOne() {
        StorageHelper.saveBaseUrl(app, "http://127.0.0.1:1/OLD/");
        Bundle restrictions = new Bundle();
        restrictions.putString("serverUrl", "http://127.0.0.1:2/MANAGED/");
        shadowOf((RestrictionsManager) app.getSystemService(Context.RESTRICTIONS_SERVICE)).setApplicationRestrictions(restrictions);

        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        assertEquals("http://127.0.0.1:2/MANAGED/", ((EditText) activity.findViewById(R.id.ServerEditText)).getText().toString());
    }
}
