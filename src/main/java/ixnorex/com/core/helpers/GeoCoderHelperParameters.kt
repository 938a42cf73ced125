/*
 * Bundles the query text and centre location passed to the geocoding task.
 */
package ixnorex.com.core.helpers

import android.location.Location

data class GeoCoderHelperParameters(
    val searchString: String,
    val location: Location
)
