/*
 * Checks that the sewer-drain map keeps one marker per drain and colours it by served state. The
 * test builds MainActivity and takes the activity-scoped SharedViewModel. It sets a work plan and
 * the same drain list twice, runs the main looper, and then reads the Marker overlays on the
 * MapView. Each marker is tied back to its drain through its relatedObject. Its icon is compared
 * by identity with drawables from MapMarkerGenerator. A served change is then sent through
 * markerSetActivitiesEvent to check that the marker's icon is swapped in place.
 */
package ixnorex.com.module_sewer_drain.fragments

import android.os.Looper

import androidx.lifecycle.ViewModelProviders

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import ixnorex.com.core.helpers.Storage.StorageHelper
import ixnorex.com.core.map.MapMarkerGenerateOptions
import ixnorex.com.core.map.MapMarkerGenerator
import ixnorex.com.module_sewer_drain.MainActivity
import ixnorex.com.module_sewer_drain.R
import ixnorex.com.module_sewer_drain.models.Position
import ixnorex.com.module_sewer_drain.models.SewerDrainOnWorkPlan
import ixnorex.com.module_sewer_drain.models.WorkPlan
import ixnorex.com.module_sewer_drain.ui.SharedViewModel
import ixnorex.com.module_sewer_drain.utils.Event

@RunWith(RobolectricTestRunner::class)
class MapControllerTest {

    /**
     * The assertSame checks below require getDropDrawable to return one shared instance for equal
     * options, so these two fields must equal whatever the map code obtained for green and red.
     */
    private val servedIcon = MapMarkerGenerator.getDropDrawable(MapMarkerGenerateOptions(circleColor = "#76a52d"))
    private val notServedIcon = MapMarkerGenerator.getDropDrawable(MapMarkerGenerateOptions(circleColor = "#d00019"))

    @Test
    fun oneMarkerPerDrainIconedByServedState() {
        // Stored before the activity is built, so the base URL is already in storage when setup()
        // runs the activity's creation.
        StorageHelper.saveBaseUrl(RuntimeEnvironment.getApplication(), "http://127.0.0.1:1/")
        Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            val viewModel = ViewModelProviders.of(activity).get(SharedViewModel::class.java)
            val map = activity.findViewById<MapView>(R.id.map)
            // single() fails on zero or on several matches, so each lookup also proves there are
            // no duplicate markers for a drain id. The cast fails if any marker carries something
            // other than a SewerDrainOnWorkPlan.
            fun markerOf(id: String) = map.overlays.filterIsInstance<Marker>()
                .single { (it.relatedObject as SewerDrainOnWorkPlan).sewerDrainId == id }

            val served = drain("d1", true)
            val notServed = drain("d2", false)
            // Both drains carry plan id "p1", the same id as the plan selected here, and the plan
            // is set before the drains arrive.
            viewModel.selectedWorkPlan.value = WorkPlan("p1", "Plán 1", 1, 2, "2024-05-02T00:00:00Z")
            viewModel.sewerDrainsOnWorkPlan.value = listOf(served, notServed)
            // a second delivery of the same drains (as after a SignalR append) adds no markers
            viewModel.sewerDrainsOnWorkPlan.value = listOf(served, notServed)
            // Runs any work the observers posted to the main looper, so the overlays are complete
            // before they are counted.
            shadowOf(Looper.getMainLooper()).idle()

            // Two markers, not four: the second delivery of d1 and d2 must reuse the existing
            // markers.
            assertEquals(2, map.overlays.filterIsInstance<Marker>().size)
            assertSame(servedIcon, markerOf("d1").icon)
            assertSame(notServedIcon, markerOf("d2").icon)

            // The same object the marker holds as relatedObject is changed here and then sent in
            // the event, so the map has to re-read isServed rather than rely on a fresh list.
            notServed.isServed = true
            viewModel.markerSetActivitiesEvent.value = Event(notServed)
            shadowOf(Looper.getMainLooper()).idle()

            assertSame(servedIcon, markerOf("d2").icon)
        }
    }

    /**
     * Every drain is on plan "p1" at the same position and differs only by id, name and served
     * flag.
     */
    private fun drain(id: String, isServed: Boolean) = SewerDrainOnWorkPlan("p1", id, "Vpusť $id", "Ulice",
        isServed, position = Position(50.1, 14.4), addedToPlanAt = "2024-05-01T08:00:00Z")
}
