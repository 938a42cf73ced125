/*
 * Groups the activities done on one drain under one work plan.
 */
package ixnorex.com.module_sewer_drain.models

data class SewerDrainServing(
    val workPlanId: String,
    val sewerDrainId: String,
    val activities: Array<SewerDrainServedActivity>
)
