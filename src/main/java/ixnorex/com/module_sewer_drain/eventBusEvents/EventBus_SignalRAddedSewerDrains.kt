/*
 * Event payload carrying a list of work-plan sewer drains received together.
 */
package ixnorex.com.module_sewer_drain.eventBusEvents

import ixnorex.com.module_sewer_drain.models.SewerDrainOnWorkPlan

data class EventBus_SignalRAddedSewerDrains(val sewerDrains: List<SewerDrainOnWorkPlan>)
