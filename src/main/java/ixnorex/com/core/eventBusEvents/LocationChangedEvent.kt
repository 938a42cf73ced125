/*
 * Carries one nullable Location, so receivers must handle null.
 */
package ixnorex.com.core.eventBusEvents

import android.location.Location

class LocationChangedEvent(val location: Location?)
