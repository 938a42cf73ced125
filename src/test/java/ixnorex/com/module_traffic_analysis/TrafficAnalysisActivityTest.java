package ixnorex.com.module_traffic_analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ixnorex.com.core.helpers.GlobalVariables;
import ixnorex.com.core.helpers.Storage.StorageHelper;
import ixnorex.com.core.models.Module;
import ixnorex.com.module_traffic_analysis.activities.TrafficAnalysisActivity;

@RunWith(RobolectricTestRunner.class)
public class TrafficAnalysisActivityTest {

    @Test
    public void opensFromDashboardWithMapVehicleTableAndToolbar() {
        // as DashboardActivity.moduleClicked does for module 502; no server listens on port 1
        Context context = RuntimeEnvironment.getApplication();
        StorageHelper.saveBaseUrl(context, "http://127.0.0.1:1/");
        Module module = new Module();
        module.setModuleId(Module.ModuleIdEnum.TrafficAnalysis.getModuleId());
        module.setName("Analýza provozu");
        GlobalVariables.ActiveModule = module;

        try (ActivityController<TrafficAnalysisActivity> controller =
                     Robolectric.buildActivity(TrafficAnalysisActivity.class).setup()) {
            shadowOf(Looper.getMainLooper()).idle();
            TrafficAnalysisActivity activity = controller.get();

            assertTrue(activity.findViewById(R.id.map) instanceof MapView);
            Toolbar toolbar = activity.findViewById(R.id.toolbar);
            assertEquals(View.VISIBLE, toolbar.getVisibility());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.VehiclesTableLinearLayout).getVisibility());
            assertTrue(activity.findViewById(R.id.TableVehiclesRecyclerView) instanceof RecyclerView);
            // the toolbar carries the date spinner instead of the title
            Spinner spinner = activity.getSupportActionBar().getCustomView().findViewById(R.id.DateSelectorSpinner);
            assertEquals(0, spinner.getSelectedItemPosition());
            // no vehicle is selected yet, so the seekbar area stays hidden
            assertEquals(View.GONE, activity.findViewById(R.id.SeekBarsLinearLayout).getVisibility());
        }
    }
}
