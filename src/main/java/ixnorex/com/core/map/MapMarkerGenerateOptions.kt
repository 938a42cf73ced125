/*
 * Holds the five fill colors, as hex strings, and the faded flag used to draw one map marker.
 */
package ixnorex.com.core.map

data class MapMarkerGenerateOptions(
    var hatColor: String = "#4d4b49",
    var bottomColor: String = "#4d4b49",
    var circleColor: String = "#76a52d",
    var circleStrokeColor: String = "#FFFFFF",
    var circleBackground: String = "#FFFFFF",
    var faded: Boolean = false
    )
