/*
 * Event payload pairing one work-plan sewer drain with an array of its served activities.
 */
package ixnorex.com.module_sewer_drain.eventBusEvents

import ixnorex.com.module_sewer_drain.models.SewerDrainOnWorkPlan
import ixnorex.com.module_sewer_drain.models.SewerDrainServedActivity

data class EventBus_SewerDrainActivitiesChangeInInfoWindow(val servedActivities: Array<SewerDrainServedActivity>, val sewerDrain: SewerDrainOnWorkPlan)
