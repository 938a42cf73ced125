/*
 * Holds a latitude and longitude pair as non-null double values.
 */
package ixnorex.com.module_sewer_drain.models

data class Position(
    val latitude: Double,
    val longitude: Double
)
