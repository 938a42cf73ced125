/*
 * Describes an activity that can be done at a drain, with optional category and counting settings:
 * default value, step and unit.
 */
package ixnorex.com.module_sewer_drain.models

data class SewerDrainServingActivity(
    val id: String,
    val name: String,
    val categoryName: String? = null,
    val isCountable: Boolean? = null,
    val defaultCountValue: Int? = null,
    val countStep: Int? = null,
    val unit: String? = null
)
