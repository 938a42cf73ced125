/*
 * Checks what StartupActivity shows on launch when no sign-in has been stored and no managed
 * configuration exists, with and without a saved server URL.
 */
package ixnorex.com.protank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.RestrictionsManager;
import android.os.Bundle;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ixnorex.com.core.helpers.Storage.StorageHelper;
import ixnorex.com.protank.activities.StartupActivity;

@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {

    @Before
    public void noManagedConfiguration() {
        // a device without managed configuration gives an empty bundle (Robolectric's gives null)
        shadowOf((RestrictionsManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.RESTRICTIONS_SERVICE)).setApplicationRestrictions(new Bundle());
    }

    @Test
    public void freshInstallShowsLoginBoxWithEmptyServerField() {
        // setup() takes the activity through create, start and resume, so the layout is in place
        // before the views are checked.
        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();

        // With nothing stored, the activity stays open on the login box.
        assertFalse(activity.isFinishing());
        assertTrue(activity.findViewById(R.id.LoginBoxRelativeLayout).isShown());
        assertEquals("", ((EditText) activity.findViewById(R.id.ServerEditText)).getText().toString());
    }

    @Test
    public void storedServerUrlIsShown() {
        // The URL is saved before the activity is built, because the activity reads storage during
        // setup to fill the field.
        StorageHelper.saveBaseUrl(RuntimeEnvironment.getApplication(), "http://127.0.0.1:8080/APP_DEV/");

        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();

        assertEquals("http://127.0.0.1:8080/APP_DEV/",
                ((EditText) activity.findViewById(R.id.ServerEditText)).getText().toString());
    }
}
