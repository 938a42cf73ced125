/*
 * A Robolectric test of DefectsActivity's first screen. The saved base URL points at port 1 of the
 * loopback address, and LocationService's binder is registered for the bind intent. The activity
 * is then set up and the main looper idled. The test checks that the toolbar acts as the action
 * bar with its GPS, map and unsent items. It also expects the action spinner and the field list to
 * stay empty and the swipe-to-send button to show its label but be disabled.
 */
package ixnorex.com.module_defects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import com.agik.swipe_button.View.Swipe_Button_View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ixnorex.com.core.helpers.Storage.StorageHelper;
import ixnorex.com.core.services.LocationService;
import ixnorex.com.module_defects.activities.DefectsActivity;

@RunWith(RobolectricTestRunner.class)
public class DefectsActivityTest {

    @Test
    public void opensWithActionSpinnerEmptyFormAndSendButton() {
        // no server listens on port 1: the action load fails and the (empty) cache is shown
        Context context = RuntimeEnvironment.getApplication();
        StorageHelper.saveBaseUrl(context, "http://127.0.0.1:1/");
        // the host binds the activity to the real LocationService
        Intent locationIntent = new Intent(context, LocationService.class);
        // The service is created through Robolectric, and its binder is handed to the shadow
        // application. A bindService call for this intent then connects to that binder.
        IBinder locationBinder = Robolectric.buildService(LocationService.class).create().get().onBind(locationIntent);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                locationIntent, new ComponentName(context, LocationService.class), locationBinder);

        // try-with-resources closes the ActivityController when the block ends, even when an
        // assert fails.
        try (ActivityController<DefectsActivity> controller =
                     Robolectric.buildActivity(DefectsActivity.class).setup()) {
            // Idling runs the work the activity posted to the main looper, such as the action
            // load, before any view is read.
            shadowOf(Looper.getMainLooper()).idle();
            DefectsActivity activity = controller.get();

            // the toolbar is the action bar: GPS strength, map and (hidden while 0) unsent count
            Toolbar toolbar = activity.findViewById(R.id.toolbar);
            assertNotNull(activity.getSupportActionBar());
            assertNotNull(toolbar.getMenu().findItem(R.id.nav_gps_strength).getActionView().findViewById(R.id.menuSignalStrengthImageView));
            assertTrue(toolbar.getMenu().findItem(R.id.nav_map).isVisible());
            assertFalse(toolbar.getMenu().findItem(R.id.nav_unsent_defects_count).isVisible());
            Spinner actions = activity.findViewById(R.id.toolbarSpinner);
            // Zero actions and, below, zero fields go together with a disabled send button. There
            // is nothing to fill in or send.
            assertEquals(0, actions.getCount());

            LinearLayout fields = activity.findViewById(R.id.FieldsLayout);
            assertEquals(0, fields.getChildCount());
            Swipe_Button_View send = activity.findViewById(R.id.sendButton);
            assertEquals("PŘEJETÍM ODESLAT", send.getText().toString());
            assertFalse(send.isEnabled());
            assertTrue(activity.findViewById(R.id.MainFrameLayout).isShown());
        }
    }
}
