package ixnorex.com.protank;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

import ixnorex.com.testsupport.StubSession;

/**
 * Runs the app the way the launcher starts it and prints the screen the user then sees: each
 * visible view of the resumed activity (class, id name, text), and target/screen.png when
 * Robolectric's native graphics run (-Drobolectric.graphicsMode=NATIVE).
 *
 * <pre>mvn -B -ntp test -Dtest=AppRunner -Dprotank.serverUrl=http://127.0.0.1:8085/app_dev/ -Drobolectric.graphicsMode=NATIVE</pre>
 *
 * protank.serverUrl is handed to the app as its managed configuration ("serverUrl"), the setting
 * an administrator pushes to the device; without it the app shows what it has stored.
 * With -Dprotank.user=NAME -Dprotank.password=PASSWORD it then taps Next and signs in on the
 * server's page, as the user would in the browser, and shows where the app goes on to.
 * Not a test: surefire runs it only when named with -Dtest.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The device's managed configuration: empty unless a server URL is given.
        Bundle restrictions = new Bundle();
        String serverUrl = System.getProperty("protank.serverUrl", "");
        if (!serverUrl.isEmpty()) {
            restrictions.putString("serverUrl", serverUrl);
        }
        shadowOf((RestrictionsManager) app.getSystemService(Context.RESTRICTIONS_SERVICE)).setApplicationRestrictions(restrictions);
        long settleMillis = Long.getLong("protank.settleMillis", 2000L);
        // the device has a browser, for the sign-in page
        StubSession.installBrowser(app);

        // The launcher's intent: MAIN/LAUNCHER of this package, resolved from the manifest.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) {
            throw new IllegalStateException("the manifest declares no launcher activity");
        }
        Activity resumed = follow(app, intent, settleMillis);

        // With a user given, the user taps Next and signs in in the browser (the host's part).
        String user = System.getProperty("protank.user");
        if (user != null && resumed instanceof ixnorex.com.protank.activities.StartupActivity) {
            System.out.println("tap Next, sign in as " + user);
            resumed.findViewById(R.id.NextButton).performClick();
            StubSession.signInThroughBrowser(resumed, user, System.getProperty("protank.password", ""));
            settle(settleMillis);
            Intent next = nextAppActivity(app);
            if (next != null) resumed = follow(app, next, settleMillis);
        }

        System.out.println("resumed: " + resumed.getClass().getName() + " \"" + resumed.getTitle() + "\"");
        print(resumed.getWindow().getDecorView().findViewById(android.R.id.content), 0);

        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) {
            View root = resumed.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File(System.getProperty("protank.screenshot", "target/screen.png"));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen: " + png.getAbsolutePath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
        } else {
            System.out.println("screen: no PNG (legacy graphics; add -Drobolectric.graphicsMode=NATIVE)");
        }
    }

    /**
     * Starts the activity of the intent and follows any activity it starts next (StartupActivity ->
     * DashboardActivity for a signed-in user), as Android brings the next one to the front.
     */
    private static Activity follow(Application app, Intent intent, long settleMillis) throws Exception {
        Activity resumed = null;
        for (int i = 0; i < 5 && intent != null && intent.getComponent() != null; i++) {
            Class<? extends Activity> activityClass =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("start " + activityClass.getName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, intent).setup();
            settle(settleMillis);
            resumed = controller.get();
            intent = nextAppActivity(app);
        }
        return resumed;
    }

    /** The next screen of the app that was started (the browser and AppAuth's screens are the host's). */
    private static Intent nextAppActivity(Application app) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().startsWith("ixnorex.com.")) return intent;
        }
        return null;
    }

    /** Runs the main looper until the given time has passed, so background answers get delivered. */
    private static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void print(View view, int depth) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < depth; i++) {
            line.append("  ");
        }
        line.append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Resources.NotFoundException e) {
                line.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
            if (view instanceof EditText && ((EditText) view).getHint() != null) {
                line.append(" hint=\"").append(((EditText) view).getHint()).append('"');
            }
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), depth + 1);
            }
        }
    }
}
