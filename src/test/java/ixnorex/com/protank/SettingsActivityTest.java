package ixnorex.com.protank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.Switch;

import androidx.databinding.DataBindingUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ixnorex.com.protank.activities.settings.SettingsActivity;
import ixnorex.com.protank.databinding.AppActivitySettingsBinding;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void inflatesThroughItsBindingWithBothSwitches() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        AppActivitySettingsBinding binding = DataBindingUtil.getBinding(content.getChildAt(0));
        assertNotNull(binding);
        binding.executePendingBindings();

        ViewGroup column = (ViewGroup) binding.toolbar.getParent();
        assertEquals(3, column.getChildCount());
        assertTrue(column.getChildAt(1) instanceof Switch);
        assertTrue(column.getChildAt(2) instanceof Switch);
        // stored defaults: in-app camera on, keeping photos off
        assertTrue(((Switch) column.getChildAt(1)).isChecked());
        assertFalse(((Switch) column.getChildAt(2)).isChecked());
    }
}
