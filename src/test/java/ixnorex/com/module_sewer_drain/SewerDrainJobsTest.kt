/*
 * Runs the sewer-drain module's MainActivity end to end under Robolectric, signed in through
 * StubSession against the server at its base URL, and checks what the user sees: the day and plan
 * spinners, the drain markers and vehicle tracks on the osmdroid map, the drain dialog, live
 * pushes and the map tools. open signs in, builds the activity and waits until SharedViewModel has
 * a selected plan and no load or post in flight. until advances the main looper in 20 ms steps
 * between real sleeps and fails after 15 seconds. choose and pick drive the spinners as a user
 * would, and tapMarker taps a drain marker where it is drawn. stub and servedOnServer talk to the
 * server directly, to push events and to read back stored state. HostGeocoder makes every address
 * search return one fixed address, and close tears the activity down and clears the static defects
 * hook so that no test leaks into the next.
 */
package ixnorex.com.module_sewer_drain

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.location.Address
import android.location.Geocoder
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView

import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import java.util.Locale

import org.joda.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Polyline
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog

import ixnorex.com.core.auth.AuthStateManager
import ixnorex.com.core.business.ModulesStarter
import ixnorex.com.module_sewer_drain.business.PolicyManager
import ixnorex.com.module_sewer_drain.fragments.MapMenuFragment
import ixnorex.com.module_sewer_drain.models.SewerDrainOnWorkPlan
import ixnorex.com.module_sewer_drain.models.VehicleAndDrivers
import ixnorex.com.module_sewer_drain.models.WorkPlan
import ixnorex.com.module_sewer_drain.ui.SharedViewModel
import ixnorex.com.testsupport.StubSession

/** The jobs of the sewer-drain module, from MainActivity against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SewerDrainJobsTest.HostGeocoder::class])
class SewerDrainJobsTest {

    /** The host's geocoder service: one address for any name. */
    @Implements(Geocoder::class)
    class HostGeocoder {
        /**
         * Robolectric calls this in place of the platform lookup. The bounding box and max are
         * ignored, the first address line is the searched name plus " 1", and the coordinates are
         * the ones the search check in mapToolsSearchAndTopMenu waits for.
         */
        @Implementation
        fun getFromLocationName(name: String, max: Int, lowerLeftLatitude: Double, lowerLeftLongitude: Double,
                                upperRightLatitude: Double, upperRightLongitude: Double): List<Address> =
            listOf(Address(Locale("cs")).apply { latitude = 50.1252; longitude = 14.4598; setAddressLine(0, "$name 1"); setAddressLine(1, "Praha 8") })
    }

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var controller: ActivityController<MainActivity>
    /**
     * A getter rather than a stored value, because controller.recreate() replaces the activity and
     * every read must reach the current one.
     */
    private val activity get() = controller.get()
    /**
     * Looked up through the activity each time; the ViewModel outlives a configuration change, so
     * after recreate this is the same instance the new activity uses.
     */
    private val viewModel get() = ViewModelProviders.of(activity).get(SharedViewModel::class.java)
    private val map get() = activity.findViewById<MapView>(R.id.map)
    /**
     * Only markers bound to a drain; other Marker overlays such as the meeting place are left out,
     * which is why the plain marker count in the first test is one higher.
     */
    private val drainMarkers get() = map.overlays.filterIsInstance<Marker>().filter { it.relatedObject is SewerDrainOnWorkPlan }

    /** Signs in, opens the module and waits for today's first plan with its drains and trajectories. */
    private fun open(user: String = "dispecer", password: String = "heslo") {
        StubSession.signIn(app, user, password)
        // setup() takes the activity through create, start, resume and visible, so loading has
        // begun when it returns.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // A selected plan alone is not enough, because its drains and trajectory load after it;
        // every flag in loaded must be false as well.
        until("today's plan loaded") { viewModel.selectedWorkPlan.value != null && loaded() }
    }

    /**
     * Compares with == false, so a flag that is still null, never set, counts as not loaded.
     */
    private fun loaded() = viewModel.isLoadingWorkPlans.value == false && viewModel.isLoadingSewerDrainOnWorkPlans.value == false &&
            viewModel.isLoadingWorkPlanTrajectory.value == false && viewModel.isPostingSewerDrainActivities.value == false

    @After
    fun close() {
        // If open failed before building the activity, there is nothing to tear down.
        if (::controller.isInitialized) controller.pause().stop().destroy()
        // This hook is static and mapToolsSearchAndTopMenu replaces it, so it is reset after every
        // test.
        ModulesStarter.startDefectsWithNewSewerDrainAction = null
    }

    /**
     * Each round sleeps 20 ms of real time so background work can post to the main looper, then
     * idleFor runs what was posted and moves scheduled tasks forward by 20 ms. The condition is
     * checked after idling, and the test fails with what once 15 seconds of wall time have passed.
     */
    private fun until(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            Thread.sleep(20)
        }
        fail("timed out: $what")
    }

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Reads every adapter item through toString, so rows compare by their displayed text; an empty
     * adapter gives an empty list.
     */
    private fun rows(id: Int): List<String> = activity.findViewById<Spinner>(id).adapter.let { a -> (0 until a.count).map { a.getItem(it).toString() } }

    /** Picks the row as the user does; Android may hand the listener a null view. */
    private fun choose(id: Int, row: String) {
        val spinner = activity.findViewById<Spinner>(id)
        val i = rows(id).indexOf(row)
        assertTrue("$row in ${rows(id)}", i >= 0)
        spinner.setSelection(i)
        // Calls the listener directly with a null view, so the code under test must accept one; a
        // missing listener throws here through the !! operator.
        spinner.onItemSelectedListener!!.onItemSelected(spinner, null, i, i.toLong())
    }

    private fun pick(id: Int, row: String) {
        choose(id, row)
        // Unlike choose, this waits for every load the selection starts to finish.
        until("$row loaded") { loaded() }
    }

    private fun tapMarker(drainId: String) {
        // single fails if the drain has no marker or has more than one.
        val marker = drainMarkers.single { (it.relatedObject as SewerDrainOnWorkPlan).sewerDrainId == drainId }
        // the user pans to the marker and taps it where it was last drawn
        map.controller.setCenter(marker.position)
        // Draws once into an offscreen bitmap of the map's size, so the projection and the
        // marker's drawn bounds match the new centre before the hit test.
        map.draw(android.graphics.Canvas(android.graphics.Bitmap.createBitmap(map.width, map.height, android.graphics.Bitmap.Config.ARGB_8888)))
        val p = map.projection.toPixels(marker.position, null)
        // A point 5 px above the marker's projected position; onSingleTapConfirmed must return
        // true, meaning the marker took the tap.
        assertTrue(marker.onSingleTapConfirmed(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p.x.toFloat(), p.y - 5f, 0), map))
        // Idles the looper so that what the tap posted, such as the drain dialog, exists before
        // getLatestDialog is called.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Posts json to a sewerDrains endpoint with the signed-in access token and returns the HTTP
     * status. The body is read and dropped so the exchange completes; for a status of 400 or
     * above, getInputStream throws, so the caller gets an exception rather than the code.
     */
    private fun stub(endpoint: String, json: String): Int {
        val c = URL(StubSession.baseUrl() + "api/v4/sewerDrains/" + endpoint).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Authorization", "Bearer " + AuthStateManager.getInstance(app).current.accessToken)
        c.setRequestProperty("Content-Type", "application/json")
        c.outputStream.use { it.write(json.toByteArray()) }
        return c.responseCode.also { c.inputStream.use { s -> s.readBytes() } }
    }

    /**
     * Reads the plan's drains back from the server and lists the drain's served activities by id,
     * adding ×count when a count is present, so a2 with count 25 becomes a2×25.
     */
    private fun servedOnServer(planId: String, drainId: String): List<String> {
        val drains = com.google.gson.JsonParser.parseString(StubSession.get("api/v4/sewerDrains/getSewerDrainsOnWorkPlan?id=$planId")).asJsonArray
        // single fails unless exactly one drain on the plan has this id.
        val drain = drains.map { it.asJsonObject }.single { it["sewerDrainId"].asString == drainId }
        return drain.getAsJsonArray("servedActivities").map { a -> a.asJsonObject.let { it["activityId"].asString + (it["count"]?.let { n -> "×$n" } ?: "") } }
    }

    @Test
    fun daysPlansDrainsProgressAndTrajectories() { // J1-J5, J8
        open()
        // J4: the map shows the plan's drains, whatever centring was under way when they came
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // all is true on an empty list, so the marker ids are checked separately further down.
        assertTrue(drainMarkers.all { map.boundingBox.contains(it.position) })
        // J1: today's entry of six, the menus closed
        assertEquals(listOf("Dnes", "Včera", "Předevčírem", "Zítra", "Pozítří", "Zvolit datum"), rows(R.id.DateSpinner))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.FabMenuLinearLayout).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.screenSearchRowLayout).visibility)
        // J2: today's plans, the first one shown (server order) with its driver and progress
        assertEquals(listOf("Bohnice", "Kobylisy", "Čimice"), rows(R.id.WorkPlanNamesSpinner))
        assertEquals(listOf("1AX 2345", "2BZ 0042", "3AC 7711", "5AB 1234"), rows(R.id.WorkPlanVehiclesSpinner))
        assertEquals("Kobylisy", activity.findViewById<Spinner>(R.id.WorkPlanNamesSpinner).selectedItem.toString())
        assertEquals("Jan Novák", text(R.id.DriverNameTextView))
        assertEquals("1 / 3", text(R.id.ServedContainersProgressTextView))
        // J4: a marker a drain (green, red, red with the "new" hat) and the meeting place
        assertEquals(listOf("sd1", "sd2", "sd3"), drainMarkers.map { (it.relatedObject as SewerDrainOnWorkPlan).sewerDrainId })
        // Three drain markers plus one more marker.
        assertEquals(4, map.overlays.filterIsInstance<Marker>().size)
        // isNew is judged against the plan's start time; here only the third drain counts as new.
        assertTrue((drainMarkers[2].relatedObject as SewerDrainOnWorkPlan).isNew(viewModel.selectedWorkPlan.value!!.getDateTimeFromDateTime()))
        assertFalse((drainMarkers[1].relatedObject as SewerDrainOnWorkPlan).isNew(viewModel.selectedWorkPlan.value!!.getDateTimeFromDateTime()))
        // J8: today's track of the plan's one vehicle (yesterday's points left out)
        assertEquals(listOf(3), map.overlays.filterIsInstance<Polyline>().map { it.actualPoints.size })
        // J5: highlight the not served
        val served = drainMarkers[0].icon
        activity.findViewById<CheckBox>(R.id.HighlightNotServedCheckBox).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Two of the three drains are not served, which matches the 1 / 3 progress above.
        assertEquals("2", text(R.id.NotServedCountTextView))
        assertTrue(served !== drainMarkers[0].icon)

        // J3: a vehicle row selects the plan that owns it; both spinners follow
        pick(R.id.WorkPlanVehiclesSpinner, "2BZ 0042")
        assertEquals("Bohnice", activity.findViewById<Spinner>(R.id.WorkPlanNamesSpinner).selectedItem.toString())
        assertEquals("Karel Dvořák", text(R.id.DriverNameTextView))
        assertEquals(listOf("sd4"), drainMarkers.map { (it.relatedObject as SewerDrainOnWorkPlan).sewerDrainId })
        // Two tracks for this plan, against one for the first plan.
        assertEquals(2, map.overlays.filterIsInstance<Polyline>().size)
        pick(R.id.WorkPlanNamesSpinner, "Kobylisy")
        assertEquals("Jan Novák", text(R.id.DriverNameTextView))

        // J2: other days; a day without plans empties the map and the progress
        pick(R.id.DateSpinner, "Včera")
        assertEquals(listOf("Libeň"), rows(R.id.WorkPlanNamesSpinner))
        assertEquals("1 / 1", text(R.id.ServedContainersProgressTextView))
        assertEquals(listOf(2), map.overlays.filterIsInstance<Polyline>().map { it.actualPoints.size })
        pick(R.id.DateSpinner, "Předevčírem")
        // A day without plans leaves no plan selected, rather than keeping the previous day's
        // plan.
        assertNull(viewModel.selectedWorkPlan.value)
        assertEquals(emptyList<String>(), rows(R.id.WorkPlanNamesSpinner))
        // No markers or polylines of any kind remain, so the marker that is not a drain is gone as
        // well.
        assertEquals(0, map.overlays.count { it is Marker || it is Polyline })
        assertEquals("0 / 0", text(R.id.ServedContainersProgressTextView))
        // The driver text is cleared to empty rather than left over from the last plan.
        assertEquals("", text(R.id.DriverNameTextView))

        // "Zvolit datum": a cancelled picker goes back to the day shown, a chosen day is added and loaded
        val dates = activity.findViewById<Spinner>(R.id.DateSpinner)
        pick(R.id.DateSpinner, "Zvolit datum")
        (ShadowDialog.getLatestDialog() as DatePickerDialog).cancel()
        shadowOf(Looper.getMainLooper()).idle()
        // Cancelling the picker returns the spinner to the day that was shown before the picker
        // row was chosen.
        assertEquals("Předevčírem", dates.selectedItem.toString())
        pick(R.id.DateSpinner, "Zvolit datum")
        val tomorrow = LocalDate.now().plusDays(1)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            // DatePickerDialog counts months from 0 while Joda's monthOfYear runs from 1 to 12,
            // hence the minus one: Joda month 6 is dialog month 5.
            updateDate(tomorrow.year, tomorrow.monthOfYear - 1, tomorrow.dayOfMonth)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // Waits for the new plan list and for its loads together, since the rows can appear before
        // the drains and tracks arrive.
        until("tomorrow's plans") { rows(R.id.WorkPlanNamesSpinner) == listOf("Troja") && loaded() }
        // The chosen day becomes a spinner row in d.M.yyyy form, without leading zeros on the day
        // or the month.
        assertEquals(tomorrow.toString("d.M.yyyy"), dates.selectedItem.toString())
        assertEquals("Karel Dvořák", text(R.id.DriverNameTextView))
    }

    @Test
    fun theChosenPlanKeepsItsRowsDrainsAndTracks() { // J3 with a list that comes again, late answers and a rotation
        open()
        // A function rather than a value, because recreate replaces the activity and its views.
        val names = { activity.findViewById<Spinner>(R.id.WorkPlanNamesSpinner) }
        pick(R.id.WorkPlanNamesSpinner, "Čimice")
        // the list comes again (one plan more): the chosen plan stays chosen and shown
        viewModel.workPlans.value = viewModel.workPlans.value!! + WorkPlan("wp9", "Ďáblice", 0, 0, vehiclesAndDrivers = arrayOf(VehicleAndDrivers(vehicleRegistrationNumber = "9AA 0001")))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The plan behind the row chosen above is still the selected one, checked by its id.
        assertEquals("wp5", viewModel.selectedWorkPlan.value!!.id)
        assertEquals("Čimice", names().selectedItem.toString())
        // Bohnice's drains and tracks, still on their way when Ďáblice is chosen, are not shown with it
        choose(R.id.WorkPlanNamesSpinner, "Bohnice")
        choose(R.id.WorkPlanNamesSpinner, "Ďáblice")
        until("answered") { loaded() }
        // About one more second of looper and real time gives any late answers for the first plan
        // a chance to arrive, so the zero counts below show they were dropped rather than not yet
        // received.
        repeat(50) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(20) }
        assertEquals("wp9", viewModel.selectedWorkPlan.value!!.id)
        assertEquals(0, map.overlays.count { it is Polyline })
        assertEquals(0, drainMarkers.size)
        // a rotation keeps one FAB menu and the chosen plan
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // A count of one would catch a second menu fragment added next to the restored one.
        assertEquals(1, activity.supportFragmentManager.fragments.count { it is MapMenuFragment })
        assertEquals("Ďáblice", names().selectedItem.toString())
    }

    @Test
    fun servedActivitiesAreRecordedAndNavigationStarts() { // J6, J7, J15 with the right
        open()
        // The dialog's edit panel depends on this right, so the test waits until PolicyManager
        // holds it.
        until("permissions") { PolicyManager.hasPermission("CanSetSewerDrainServedOrUnserved") }
        pick(R.id.WorkPlanNamesSpinner, "Bohnice")
        tapMarker("sd4")
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("UV 201", dialog.findViewById<TextView>(R.id.headerTextView).text.toString())
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.servingActivitiesLinearLayout).visibility)
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.cancelAllServingButton).visibility)
        val exactly = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY)
        val grid = dialog.findViewById<RecyclerView>(R.id.servingTypesRecyclerView)
        // The dialog's grid gets no layout pass in the test, so it is measured and laid out at
        // 1000 by 1000 px before each lookup; the !! fails if position i has no bound view holder.
        fun cell(i: Int): View { grid.measure(exactly, exactly); grid.layout(0, 0, 1000, 1000); return grid.findViewHolderForAdapterPosition(i)!!.itemView }

        // a plain activity: sent at once, the marker, count and progress follow, a later read shows it
        val served = dialog.findViewById<TextView>(R.id.tdServedTextView)
        cell(0).performClick()
        // The local model changes at once, before the post completes, as the posting flag still
        // being true confirms.
        assertEquals(listOf("a1"), viewModel.sewerDrainsOnWorkPlan.value!!.single().servedActivities!!.map { it.activityId })
        assertEquals("ANO", served.text.toString())
        assertEquals(true, viewModel.isPostingSewerDrainActivities.value)
        until("posted") { loaded() }
        // Read back from the server, showing the post reached it.
        assertEquals(listOf("a1"), servedOnServer("wp2", "sd4"))
        assertEquals("1 / 1", text(R.id.ServedContainersProgressTextView))
        assertEquals("0", text(R.id.NotServedCountTextView))
        // a countable one asks for the count first (20 l, step 5); a cancelled count leaves it unselected
        fun green(i: Int) = (cell(i).findViewById<TextView>(R.id.categoryTextView).background as ColorDrawable).color == app.getColor(R.color.material_green400)
        cell(1).performClick()
        // Gives the count dialog 100 ms of looper time to appear before it is taken as the latest
        // dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        ShadowDialog.getLatestDialog().cancel()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(green(1))
        // Cancelling the count leaves the second activity unselected and does not touch the first
        // one.
        assertTrue(green(0))
        cell(1).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val countDialog = ShadowDialog.getLatestDialog()
        assertEquals("Odsátí kalu (l)", countDialog.findViewById<TextView>(R.id.HeaderTextView).text.toString())
        // One press of plus from 20 with a step of 5 gives 25, which is posted as a2×25.
        countDialog.findViewById<View>(R.id.ButtonPlus).performClick()
        countDialog.findViewById<View>(R.id.DialogOkButton).performClick()
        until("posted") { loaded() }
        assertEquals(listOf("a1", "a2×25"), servedOnServer("wp2", "sd4"))
        // The chosen count appears in the cell's label.
        assertEquals("Odsátí kalu (25 l)", cell(1).findViewById<TextView>(R.id.categoryTextView).text.toString())
        // "cancel all": not served again
        dialog.findViewById<View>(R.id.cancelAllServingButton).performClick()
        until("posted") { loaded() }
        // Cancelling all leaves the drain with no served activities on the server.
        assertEquals(emptyList<String>(), servedOnServer("wp2", "sd4"))
        assertEquals("NE", served.text.toString())
        assertEquals("0 / 1", text(R.id.ServedContainersProgressTextView))
        assertEquals("1", text(R.id.NotServedCountTextView))

        // J7: navigate
        dialog.findViewById<View>(R.id.navigateButton).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The geo: URI carries the drain's coordinates twice, as the location and as the q query.
        assertEquals("geo:50.1345,14.415?q=50.1345,14.415", intent.dataString)
    }

    @Test
    fun withoutTheRightTheEditPanelStaysHidden() { // J15 without the right
        open("ridic", "heslo2")
        until("permissions") { !PolicyManager.hasPermission("CanSetSewerDrainServedOrUnserved") }
        // No plan is picked, because sd2 belongs to the plan shown first.
        tapMarker("sd2")
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("NE", dialog.findViewById<TextView>(R.id.tdServedTextView).text.toString())
        // Without the right, the edit panel and the cancel-all button stay hidden while the served
        // state is still shown.
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.servingActivitiesLinearLayout).visibility)
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.cancelAllServingButton).visibility)
    }

    @Test
    fun vehiclePositionsAndNewDrainsArriveLive() { // J9, J10; a drain for another plan is ignored
        open()
        pick(R.id.WorkPlanNamesSpinner, "Čimice")
        // J9: the hub pushes the position to the clients subscribed to the vehicle
        until("subscribed to v4") { stub("stub/addVehiclePosition", """{"vehicleId":"v4","latitude":50.14,"longitude":14.43}""") == 200 &&
                map.overlays.filterIsInstance<Polyline>().single().actualPoints.isNotEmpty() }
        // The pushed position becomes the last point of the plan's single track.
        val last = map.overlays.filterIsInstance<Polyline>().single().actualPoints.last()
        assertEquals(50.14, last.latitude, 1e-9)
        assertEquals(14.43, last.longitude, 1e-9)

        // J10: a drain for another plan changes nothing; one for the shown plan is drawn and announced
        assertEquals(200, stub("stub/addSewerDrainToWorkPlan", """{"workPlanId":"wp4","sewerDrainId":"sd90","name":"UV 490","position":{"latitude":50.12,"longitude":14.40}}"""))
        assertEquals(200, stub("stub/addSewerDrainToWorkPlan", """{"workPlanId":"wp5","sewerDrainId":"sd91","name":"UV 502","position":{"latitude":50.138,"longitude":14.433}}"""))
        until("new drain drawn") { drainMarkers.size == 2 }
        // The new drain is appended after the plan's existing drain.
        assertEquals(listOf("sd6", "sd91"), viewModel.sewerDrainsOnWorkPlan.value!!.map { it.sewerDrainId })
        // Progress is recounted with the new, unserved drain: 0 of 2.
        assertEquals("0 / 2", text(R.id.ServedContainersProgressTextView))
        // The announcement gives the number of drains added, 1 here, since the one for the other
        // plan was ignored.
        assertEquals("Bylo přidáno 1 vpustí", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.InfoTextView).text.toString())
    }

    @Test
    fun mapToolsSearchAndTopMenu() { // J11-J14
        open()
        val exactly = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY)
        var defectsStarted = 0
        // Replaces the static hook with a counter, so the test sees that the defects module would
        // start without starting it; close resets the hook.
        ModulesStarter.startDefectsWithNewSewerDrainAction = { defectsStarted++ }
        // Each click is followed by one second of looper time, so menu animations finish before
        // visibility is checked.
        fun click(id: Int) { activity.findViewById<View>(id).performClick(); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) }
        val menu = activity.findViewById<View>(R.id.FabMenuLinearLayout)

        // J12: the FAB menu: darken, follow, my position
        click(R.id.FabMenuOpenButton)
        assertEquals(View.VISIBLE, menu.visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.BlackOverlay).visibility)
        click(R.id.FabCheckBoxDarkenMap)
        // Choosing an action also closes the FAB menu.
        assertEquals(View.GONE, menu.visibility)
        assertEquals(true, viewModel.mapViewModel.isMapDarken.value)
        assertTrue(activity.findViewById<CheckBox>(R.id.FabCheckBoxDarkenMap).isChecked)
        click(R.id.FabMenuOpenButton)
        click(R.id.FabCheckBoxFollowLocation)
        assertEquals(true, viewModel.mapViewModel.watchMyPosition.value)
        // Moves the map away first, so that recentring can be observed.
        map.controller.setCenter(org.osmdroid.util.GeoPoint(49.0, 16.0))
        click(R.id.FabMenuOpenButton)
        click(R.id.FabButtonMyPosition)
        assertEquals(View.GONE, menu.visibility)
        // The stored position is checked within 1e-3 degrees of latitude.
        until("centred on the stored position") { Math.abs(map.mapCenter.latitude - 50.127518) < 1e-3 }
        // J11: a new drain through the defects module
        click(R.id.FabMenuOpenButton)
        click(R.id.chooseCustomerButton)
        // The new-drain button calls the hook exactly once.
        assertEquals(1, defectsStarted)

        // J14: the top menu closes and opens
        val rowMenu = activity.findViewById<View>(R.id.CollectionRowMenuLinearLayout)
        click(R.id.CloseCollectionRowLinearLayout)
        assertEquals(View.GONE, rowMenu.visibility)
        click(R.id.OpenCollectionRowLinearLayout)
        assertEquals(View.VISIBLE, rowMenu.visibility)

        // J13: the search row: an address found by the Geocoder centres the map
        click(R.id.SearchLinearLayout)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.screenSearchRowLayout).visibility)
        activity.findViewById<EditText>(R.id.SearchEditText).setText("Klapkova")
        val results = activity.findViewById<RecyclerView>(R.id.SearchRecyclerView)
        // Waits for one result and for the list to be flagged visible.
        until("an address found") { results.adapter!!.itemCount == 1 && viewModel.topSearchRowViewModel.recycleViewVisible.value == true }
        // The list gets no layout pass in the test, so it is measured and laid out by hand before
        // its first view holder is looked up.
        results.measure(exactly, exactly)
        results.layout(0, 0, 1000, 1000)
        results.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.RootLinearLayout).performClick()
        // The map centres on the latitude HostGeocoder returns, within 1e-4 degrees.
        until("centred on the address") { Math.abs(map.mapCenter.latitude - 50.1252) < 1e-4 }
        click(R.id.BackButtonLinearLayot)
        // The back button hides the search row again.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.screenSearchRowLayout).visibility)
    }
}
