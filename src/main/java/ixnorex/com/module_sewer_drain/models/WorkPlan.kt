/*
 * Holds a work plan's drain counts, optional time window, vehicles and meeting place, and can
 * parse its start time.
 */
package ixnorex.com.module_sewer_drain.models

import org.joda.time.DateTime
import ixnorex.com.core.helpers.DateTimeUtils

data class WorkPlan(
    val id: String,
    val name: String,
    val servedSewerDrainCount: Int,
    val totalSewerDrainCount: Int,
    val dateTimeFrom: String? = null,
    val dateTimeTo: String? = null,
    val vehiclesAndDrivers: Array<VehicleAndDrivers>? = null,
    val meetingPlacePosition: Position? = null,
    val meetingPlaceDescription: String? = null
) {
    fun getDateTimeFromDateTime(): DateTime? {
        // A null dateTimeFrom is passed on as an empty string rather than returning null directly.
        return DateTimeUtils.parseDateTimeISO(dateTimeFrom ?: "")
    }
}
