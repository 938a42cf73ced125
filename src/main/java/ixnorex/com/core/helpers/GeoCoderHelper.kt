/*
 * Runs a Geocoder place-name lookup on a background thread, limited to a box around the caller's
 * location, and hands the results back on the main thread. search stores the Geocoder and
 * listener, then starts the task with the query and location. doInBackground builds the box from
 * two points 30 km to the south-west and north-east and asks for at most five matches.
 * onPostExecute passes the list, or null after an IOException, to the listener. An AsyncTask can
 * be executed only once, so each search needs a new instance.
 */
package ixnorex.com.core.helpers

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.AsyncTask

import java.io.IOException
import kotlin.math.PI
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

import org.osmdroid.util.GeoPoint

import ixnorex.com.core.interfaces.ISimpleResultListener

class GeoCoderHelper : AsyncTask<GeoCoderHelperParameters, Void, List<Address>?>() {

    internal var geocoder: Geocoder? = null
    private var iSimpleResultListener: ISimpleResultListener<in List<Address>>? = null

    fun search(context: Context, searchString: String, currentLocation: Location, iSimpleResultListener: ISimpleResultListener<in List<Address>>): GeoCoderHelper {
        geocoder = Geocoder(context)
        this.iSimpleResultListener = iSimpleResultListener
        execute(GeoCoderHelperParameters(searchString, currentLocation))
        return this
    }

    override fun onPreExecute() {
        super.onPreExecute()
    }

    override fun doInBackground(vararg params: GeoCoderHelperParameters): List<Address>? {
        val searchString = params[0].searchString
        val location = params[0].location

        try {
            // search box: south-west and north-east corners around the current location
            val minPoint: GeoPoint = getPointByDistanceAndBearing(location.latitude, location.longitude, 225.0)
            val maxPoint: GeoPoint = getPointByDistanceAndBearing(location.latitude, location.longitude, 45.0)

            return geocoder?.getFromLocationName(searchString, 5, minPoint.latitude, minPoint.longitude, maxPoint.latitude, maxPoint.longitude)
        } catch (e: IOException) {
        }
        return null
    }

    override fun onPostExecute(addresses: List<Address>?) {
        super.onPostExecute(addresses)
        iSimpleResultListener?.OnResult(addresses)
    }

    fun getPointByDistanceAndBearing(lat: Double, lon: Double, bearing: Double, distanceKm: Double = 30.0): GeoPoint {
        val earthRadius = 6371.0
        val distance = distanceKm / earthRadius
        val bearingRadians = Math.toRadians(bearing)
        val latitudeRadians = Math.toRadians(lat)
        val longitudeRadians = Math.toRadians(lon)
        // Great-circle destination formula on a sphere of radius 6371 km, where distance is the
        // angular distance in radians.
        val endLatitudeRadians = asin(sin(latitudeRadians) * cos(distance) + cos(latitudeRadians) * sin(distance) * cos(bearingRadians))
        val endLongitudeRadians = longitudeRadians + atan2(sin(bearingRadians) * sin(distance) * cos(latitudeRadians), cos(distance) - sin(latitudeRadians) * sin(endLatitudeRadians))
        // Adding 3π, taking the remainder by 2π and subtracting π wraps longitude into the range
        // [-π, π); for example, 190° becomes 730° mod 360 = 10°, minus 180 gives -170°.
        return GeoPoint(Math.toDegrees(endLatitudeRadians), Math.toDegrees((endLongitudeRadians + 3 * PI) % (2 * PI) - PI))
    }


}
