package ixnorex.com.module_sewer_drain

import android.os.Looper
import android.view.View
import android.widget.Spinner

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.views.MapView
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import ixnorex.com.core.helpers.Storage.StorageHelper

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun opensWithMapTopMenuAndFabMenu() {
        StorageHelper.saveBaseUrl(RuntimeEnvironment.getApplication(), "http://127.0.0.1:1/")

        Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            shadowOf(Looper.getMainLooper()).idle()

            assertNotNull(activity.findViewById<MapView>(R.id.map))
            // the six day entries, ending with "Zvolit datum"
            assertEquals(6, activity.findViewById<Spinner>(R.id.DateSpinner).adapter.count)
            assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.FabMenuOpenButton).visibility)
            // the FAB menu and the search row start closed
            assertEquals(View.GONE, activity.findViewById<View>(R.id.FabMenuLinearLayout).visibility)
            assertEquals(View.GONE, activity.findViewById<View>(R.id.screenSearchRowLayout).visibility)
        }
    }
}
