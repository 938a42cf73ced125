/*
 * Records one activity done at a drain, with an optional count.
 */
package ixnorex.com.module_sewer_drain.models

data class SewerDrainServedActivity(
    val activityId: String,
    val activityName: String,
    val count: Int? = null
)
