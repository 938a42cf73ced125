/*
 * Wraps an L11Collection so its text form is VehicleRZ, or empty when null.
 */
package ixnorex.com.module_defects.models

data class L11CollectionWrapperVehicle (val collection : L11Collection)
{
    override fun toString(): String {
        return collection.VehicleRZ?:""
    }
}
