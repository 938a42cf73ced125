/*
 * Holds one sewer drain's entry in a work plan, with its serving status, served activities and the
 * time it was added.
 */
package ixnorex.com.module_sewer_drain.models

import org.joda.time.DateTime
import ixnorex.com.core.helpers.DateTimeUtils

data class SewerDrainOnWorkPlan(
    val workPlanId: String,
    val sewerDrainId: String,
    val name: String? = null,
    val street: String? = null,
    var isServed: Boolean? = null,
    var servedActivities: Array<SewerDrainServedActivity>? = null,
    val position: Position? = null,
    val workPlanUserIdentifier: String? = null,
    val programName: String? = null,
    val addedToPlanAt: String? = null,
) {
    fun getAddedToPlanAtDateTime(): DateTime? {
        return DateTimeUtils.parseDateTimeISO(addedToPlanAt ?: "")
    }

    /**
     * Only a strictly later time counts as new: added at 1500 ms against a plan start of 1000 ms
     * gives true, and equal times give false; a missing or unparsed time becomes 0.
     */
    fun isNew(workPlanDateTimeFrom: DateTime?): Boolean {
        val addedToPlanAtMillis = getAddedToPlanAtDateTime()?.millis ?: 0L
        val workPlanFromMillis = workPlanDateTimeFrom?.millis ?: 0L

        return addedToPlanAtMillis > workPlanFromMillis
    }
}
