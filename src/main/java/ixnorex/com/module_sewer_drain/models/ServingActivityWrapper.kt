/*
 * Pairs a SewerDrainServingActivity with a mutable selection flag that defaults to false.
 */
package ixnorex.com.module_sewer_drain.models

data class ServingActivityWrapper(var activity: SewerDrainServingActivity,
                                var selected: Boolean = false)
