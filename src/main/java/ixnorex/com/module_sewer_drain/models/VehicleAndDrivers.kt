/*
 * Pairs a vehicle's identifier and registration with two optional driver names.
 */
package ixnorex.com.module_sewer_drain.models

data class VehicleAndDrivers(
    val vehicleId: String? = null,
    val vehicleRegistrationNumber: String? = null,
    val firstDriverName: String? = null,
    val secondDriverName: String? = null,
)
