/*
 * A read-only latitude and longitude pair, each a Double.
 */
package ixnorex.com.module_defects.interfaces

interface IMapPosition {
    val latitude: Double

    val longitude: Double
}
