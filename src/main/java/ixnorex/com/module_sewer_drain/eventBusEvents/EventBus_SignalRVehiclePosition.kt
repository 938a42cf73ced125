/*
 * Event payload pairing a vehicle id with that vehicle's updated position.
 */
package ixnorex.com.module_sewer_drain.eventBusEvents

import ixnorex.com.module_sewer_drain.models.Position

data class EventBus_SignalRVehiclePosition(val vehicleId: String, val updatedPosition: Position) {
}
