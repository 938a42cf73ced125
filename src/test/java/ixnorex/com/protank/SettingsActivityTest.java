/*
 * Opens the settings screen and checks that it is built through its data binding with a toolbar
 * and two switches. Each switch must write its setting to StorageHelperDefects as soon as it is
 * tapped and show it again on a new screen. The view model kept across recreation must no longer
 * point at the destroyed activity.
 */
package ixnorex.com.protank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.Switch;

import androidx.databinding.DataBindingUtil;

import org.junit.Test;

import ixnorex.com.core.helpers.Storage.defects.StorageHelperDefects;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ixnorex.com.protank.activities.settings.SettingsActivity;
import ixnorex.com.protank.databinding.AppActivitySettingsBinding;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void inflatesThroughItsBindingWithBothSwitches() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The binding is looked up from the first child of the content frame, which is the root of
        // the inflated layout.
        AppActivitySettingsBinding binding = DataBindingUtil.getBinding(content.getChildAt(0));
        assertNotNull(binding);
        binding.executePendingBindings();

        ViewGroup column = (ViewGroup) binding.toolbar.getParent();
        // The toolbar's parent column holds the toolbar and then the camera and keep-photos
        // switches, in that order.
        assertEquals(3, column.getChildCount());
        assertTrue(column.getChildAt(1) instanceof Switch);
        assertTrue(column.getChildAt(2) instanceof Switch);
        // stored defaults: in-app camera on, keeping photos off
        assertTrue(((Switch) column.getChildAt(1)).isChecked());
        assertFalse(((Switch) column.getChildAt(2)).isChecked());

        // a toggle is stored at once and shown again when the screen reopens
        column.getChildAt(1).performClick();
        // Both defaults are flipped: the camera goes from on to off, and keeping photos goes from
        // off to on.
        column.getChildAt(2).performClick();
        // Each get is passed the old default, so the assertion passes only if the tap stored a new
        // value.
        assertFalse(StorageHelperDefects.INSTANCE.getUseProtankCamera().get(activity, true));
        assertTrue(StorageHelperDefects.INSTANCE.getSavePhotosToDevice().get(activity, false));
        SettingsActivity reopened = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        AppActivitySettingsBinding again = DataBindingUtil.getBinding(((ViewGroup) reopened.findViewById(android.R.id.content)).getChildAt(0));
        again.executePendingBindings();
        ViewGroup column2 = (ViewGroup) again.toolbar.getParent();
        assertFalse(((Switch) column2.getChildAt(1)).isChecked());
        assertTrue(((Switch) column2.getChildAt(2)).isChecked());
    }

    @Test
    public void theKeptViewModelHoldsNoDestroyedScreen() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity first = controller.get();
        controller.recreate();
        AppActivitySettingsBinding binding = DataBindingUtil.getBinding(((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0));
        // The view model survives recreate, so its context must no longer be the first, destroyed
        // activity.
        assertNotSame(first, binding.getViewModel().getContext());
    }
}
