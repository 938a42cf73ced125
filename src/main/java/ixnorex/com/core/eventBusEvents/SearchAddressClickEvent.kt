package ixnorex.com.core.eventBusEvents

import org.osmdroid.util.GeoPoint

/**ивент при выборе адреса из автодополнения**/
class SearchAddressClickEvent(val geoPoint: GeoPoint)
