package ixnorex.com.module_trash_collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ixnorex.com.core.helpers.Storage.StorageHelper;
import ixnorex.com.core.models.Module;
import ixnorex.com.module_trash_collection.activities.TrashCollectionActivity;

@RunWith(RobolectricTestRunner.class)
public class TrashCollectionActivityTest {

    @Test
    public void opensOnTheMapWithTheDateAndCollectionSpinners() {
        Context ctx = RuntimeEnvironment.getApplication();
        StorageHelper.saveBaseUrl(ctx, "http://127.0.0.1:1/");
        Module module = new Module();
        module.setModuleId(Module.ModuleIdEnum.TrashCollection.getModuleId());
        TrashCollectionActivity.setSelectedModule(module);

        try (ActivityController<TrashCollectionActivity> controller = Robolectric.buildActivity(TrashCollectionActivity.class).setup()) {
            shadowOf(Looper.getMainLooper()).idle();
            TrashCollectionActivity activity = controller.get();

            assertSame(activity, TrashCollectionActivity.getInstance());
            assertTrue(activity.<MapView>findViewById(R.id.map).isShown());
            Spinner dates = activity.findViewById(R.id.DateSpinner);
            assertTrue(dates.isShown());
            assertEquals("Dnes", dates.getSelectedItem().toString());
            assertTrue(activity.findViewById(R.id.CollectionNamesSpinner).isShown());
            assertTrue(activity.findViewById(R.id.CollectionRZSpinner).isShown());
            // the first load of today's collections has ended (signed out: no token, no request)
            assertFalse(activity.findViewById(R.id.LoadingBarRelativeLayout).isShown());
        }
    }
}
