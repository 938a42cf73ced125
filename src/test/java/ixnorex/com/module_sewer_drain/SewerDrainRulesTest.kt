/*
 * Checks the rules beneath the sewer-drain screens without the map or the server: how
 * PolicyManager grants the edit right, how SharedViewModel counts unserved drains, computes
 * progress and takes live additions, how Event hands out its content, and how the day entries and
 * DateTimeUtils move between local days and UTC. PolicyManager and the default Joda time zone are
 * static, so the tests put them back as they found them. The view model test stores a bare
 * Activity in MainActivity.activity before building SharedViewModel directly.
 */
package ixnorex.com.module_sewer_drain

import android.app.Activity

import org.joda.time.DateTimeZone
import org.joda.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

import ixnorex.com.core.helpers.DateTimeUtils
import ixnorex.com.module_sewer_drain.business.PolicyManager
import ixnorex.com.module_sewer_drain.models.DateItem
import ixnorex.com.module_sewer_drain.models.Permission
import ixnorex.com.module_sewer_drain.models.PermissionModel
import ixnorex.com.module_sewer_drain.models.SewerDrainOnWorkPlan
import ixnorex.com.module_sewer_drain.models.WorkPlan
import ixnorex.com.module_sewer_drain.ui.SharedViewModel
import ixnorex.com.module_sewer_drain.ui.TopMenuViewModel
import ixnorex.com.module_sewer_drain.utils.Event

/** The rules the sewer-drain jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class SewerDrainRulesTest {

    private val right = "CanSetSewerDrainServedOrUnserved"

    @Test
    fun theEditRightComesFromEitherApi() {
        // Claims are cleared first, so only the permissions list can grant the right in the next
        // two checks.
        PolicyManager.setClaims(emptyArray())
        PolicyManager.setPermissions(listOf(Permission("SomethingElse")))
        assertFalse(PolicyManager.hasPermission(right))
        PolicyManager.setPermissions(listOf(Permission(right)))
        assertTrue(PolicyManager.hasPermission(right))
        PolicyManager.setPermissions(emptyList())
        // With no permissions, a claim carrying the right's name and the value "true" grants it by
        // itself.
        PolicyManager.setClaims(arrayOf(PermissionModel(right, "true")))
        assertTrue(PolicyManager.hasPermission(right))
        // Static state is left empty for other tests.
        PolicyManager.setClaims(emptyArray())
    }

    @Test
    fun servedCountsProgressAndLiveAdditions() {
        // The static field is set before the view model is built; the activity is created but
        // never started.
        MainActivity.activity = Robolectric.buildActivity(Activity::class.java).get()
        val viewModel = SharedViewModel()
        fun drain(id: String, served: Boolean?) = SewerDrainOnWorkPlan("p1", id, isServed = served)
        // One drain served, one not served, and one with served unknown.
        viewModel.sewerDrainsOnWorkPlan.value = listOf(drain("a", true), drain("b", false), drain("c", null))
        viewModel.recountNotServedSewers()
        // Counting and progress are computed by separate calls, both over the same list.
        viewModel.topMenuViewModel.calculateProgressBar(viewModel.sewerDrainsOnWorkPlan.value!!)
        // a null isServed is not served, in the count as in the progress
        assertEquals(2, viewModel.mapViewModel.notServedCount.value)
        // One served drain (a) out of three, and the progress value and maximum carry the same
        // numbers as the text.
        assertEquals("1 / 3", viewModel.topMenuViewModel.progressBarText.value)
        assertEquals(1, viewModel.topMenuViewModel.progressBarProgress.value)
        assertEquals(3, viewModel.topMenuViewModel.progressBarMax.value)

        // a drain pushed again is not added twice; the counts follow the new one
        viewModel.addNewSewerDrainsFromSignalR(listOf(drain("b", false), drain("d", false)))
        assertEquals(listOf("a", "b", "c", "d"), viewModel.sewerDrainsOnWorkPlan.value!!.map { it.sewerDrainId })
        assertEquals(3, viewModel.mapViewModel.notServedCount.value)
        assertEquals("1 / 4", viewModel.topMenuViewModel.progressBarText.value)
        // The dialog event carries 1, the number of drains actually added, not the 2 that were
        // pushed.
        assertEquals(1, viewModel.showNewSewerDrainsDialogEvent.value!!.contentIfNotHandled)
        // after a failed load there is no list to add to
        viewModel.sewerDrainsOnWorkPlan.value = null
        viewModel.addNewSewerDrainsFromSignalR(listOf(drain("e", false)))
        // A null list stays null; the pushed drain is not turned into a new list.
        assertNull(viewModel.sewerDrainsOnWorkPlan.value)
    }

    @Test
    fun anEventHandsItsContentOutOnce() {
        val event = Event("x")
        // The first read returns the content and marks it handled; the second gives null.
        assertEquals("x", event.contentIfNotHandled)
        assertNull(event.contentIfNotHandled)
    }

    @Test
    fun eachDayEntryAsksForItsLocalDayInUtc() {
        val zone = DateTimeZone.getDefault()
        // A fixed zone makes the local start of day differ from midnight in UTC; it is restored in
        // finally because the default zone is global.
        DateTimeZone.setDefault(DateTimeZone.forID("Europe/Prague"))
        try {
            val today = LocalDate.now()
            val offsets = mapOf("Dnes" to 0, "Včera" to -1, "Předevčírem" to -2, "Zítra" to 1, "Pozítří" to 2)
            // Every entry except the choose-date one carries the start of its local day.
            for (item in TopMenuViewModel.initDates.filter { it.type != DateItem.DateType.CHOOSE }) {
                val start = today.plusDays(offsets.getValue(item.toString())).toDateTimeAtStartOfDay()
                assertEquals(start, item.date)
                // Expected ISO text in UTC with a Z suffix and no milliseconds; local midnight in
                // Prague becomes 22:00 or 23:00 UTC on the previous day, depending on summer time.
                val utc = start.withZone(DateTimeZone.UTC).toString("yyyy-MM-dd'T'HH:mm:ss'Z'")
                assertEquals(utc, DateTimeUtils.formatDateTimeToISO(item.date!!))
                // A format-then-parse round trip keeps the instant to the millisecond, checked
                // here on the following day's start, which has no milliseconds to lose.
                assertEquals(start.plusDays(1).millis, DateTimeUtils.parseDateTimeISO(DateTimeUtils.formatDateTimeToISO(item.date!!.plusDays(1)))!!.millis)
            }
            // The last entry is the choose-date one, which has no date.
            assertNull(TopMenuViewModel.initDates.last().date)
            // the server's forms parse (milliseconds, offsets); anything else gives no time instead of throwing
            assertEquals(DateTimeUtils.parseDateTimeISO("2024-05-02T06:00:00Z")!!.millis,
                DateTimeUtils.parseDateTimeISO("2024-05-02T08:00:00.000+02:00")!!.millis)
            // Text that does not parse gives a null start time rather than an exception.
            assertNull(WorkPlan("p", "P", 0, 0, dateTimeFrom = "").getDateTimeFromDateTime())
            // Text that is not a timestamp makes isNew false, even with a null reference time.
            assertFalse(SewerDrainOnWorkPlan("p", "d", addedToPlanAt = "včera").isNew(null))
        } finally {
            DateTimeZone.setDefault(zone)
        }
    }
}
