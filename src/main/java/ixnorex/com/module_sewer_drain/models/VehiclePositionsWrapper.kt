/*
 * Pairs a vehicle identifier with a growable list of its positions, empty by default.
 */
package ixnorex.com.module_sewer_drain.models

data class VehiclePositionsWrapper(
    var vehicleId: String,
    var positions: MutableList<Position> = mutableListOf()
)
