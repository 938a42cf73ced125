/*
 * Drives an osmdroid MapView for a fragment. initMapController sets up the tiles, the accuracy
 * overlay and the GPS updates, and hooks the fragment's view lifecycle so that the updates and the
 * MapView follow resume, pause and destroy. Markers and lines are kept in maps keyed by drain id
 * and vehicle id, so repeated calls update existing overlays instead of adding more. A drain's
 * icon depends on its served state, the work plan given to setWorkPlan and the filter flag, and
 * setWorkPlan does not redraw icons, so the plan has to be set before markers are created. Tapping
 * a drain marker opens an activities dialog whose changes repaint that marker.
 */
package ixnorex.com.module_sewer_drain.fragments

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.ColorMatrixColorFilter
import android.graphics.drawable.Drawable
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.view.View

import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

import org.osmdroid.api.IGeoPoint
import org.osmdroid.config.Configuration
import org.osmdroid.util.BoundingBox
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Polyline
import org.osmdroid.views.overlay.infowindow.InfoWindow

import ixnorex.com.core.common.ColorMatrixes
import ixnorex.com.core.common.MyTileSourceFactory
import ixnorex.com.core.controls.MapAccuracyOverlay
import ixnorex.com.core.controls.MapDigitalZoom
import ixnorex.com.core.helpers.BaseFunctions
import ixnorex.com.core.helpers.Storage.StorageHelper
import ixnorex.com.core.map.MapMarkerGenerateOptions
import ixnorex.com.core.map.MapMarkerGenerator
import ixnorex.com.module_sewer_drain.dialogs.SewerDrainActivitiesDialog
import ixnorex.com.module_sewer_drain.models.Position
import ixnorex.com.module_sewer_drain.models.SewerDrainOnWorkPlan
import ixnorex.com.module_sewer_drain.models.SewerDrainServingActivity
import ixnorex.com.module_sewer_drain.models.VehiclePositionsWrapper
import ixnorex.com.module_sewer_drain.models.WorkPlan

/**
 * The map layer of MapFragment: tiles, GPS position, one marker per sewer drain of the selected
 * work plan, the meeting-place marker and the vehicle trajectories.
 */
class MapController(private val fragment: Fragment, private val map: MapView) {

    private val context: Context = map.context

    private var locationManager: LocationManager? = null
    /**
     * The best position so far: the most accurate last-known one at start, then each GPS update.
     */
    private var currentLocation: Location? = null
    /**
     * Keeps repeated resumes from registering the listener twice.
     */
    private var isListeningLocationChanges = false
    /**
     * Set in initMapController before listening starts, so the listener can write to it.
     */
    private lateinit var mapAccuracyOverlay: MapAccuracyOverlay
    /**
     * When true, each new position recentres the map at the current zoom.
     */
    private var followMyLocation = false

    private var workPlan: WorkPlan? = null
    /**
     * The flag from applyFilter, read each time an icon is built.
     */
    private var fadeServed = false
    /**
     * Handed to each activities dialog, and never null.
     */
    private var allServingActivities: List<SewerDrainServingActivity> = ArrayList()

    // one marker per sewer drain, keyed by sewerDrainId; the drain itself is the marker's related object
    private val sewerDrainMarkers = LinkedHashMap<String, Marker>()
    private var meetingPlaceMarker: Marker? = null
    private val vehiclePolylines = HashMap<String, Polyline>()
    /**
     * At most one dialog is open, because opening a new one closes the previous one.
     */
    private var activitiesDialog: SewerDrainActivitiesDialog? = null

    private val locationListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            currentLocation = location
            mapAccuracyOverlay.setLocation(location)
            map.invalidate()

            // the last position is the fallback for centerMap and the centre of address searches
            StorageHelper.LastLatitude.save(context, location.latitude.toFloat())
            StorageHelper.LastLongitude.save(context, location.longitude.toFloat())

            // -1 keeps the zoom the user has chosen.
            if (followMyLocation) {
                centerMap(GeoPoint(location), -1)
            }
        }

        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}

        override fun onProviderEnabled(provider: String) {}

        override fun onProviderDisabled(provider: String) {}
    }

    fun initMapController() {
        // osmdroid sends this user agent with its tile requests, so it is set before the tile
        // source.
        Configuration.getInstance().userAgentValue = "com.ixnorex.sewer_drain"

        val tileSource = MyTileSourceFactory.MAPY_CZ
        map.setTileSource(tileSource)
        // centerMap below then sets zoom 15, whichever position it uses.
        map.controller.setZoom(18.0)
        map.setTilesScaledToDpi(true)
        map.setMultiTouchControls(true)
        map.isFlingEnabled = true
        map.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        MapDigitalZoom().implementDigitalZoom(map, tileSource)

        // Created before listening starts, because both the location listener and
        // startListeningLocationChanges write to it.
        mapAccuracyOverlay = MapAccuracyOverlay(map)
        map.overlays.add(mapAccuracyOverlay)

        locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
        if (!hasLocationPermission()) {
            // The request is asynchronous. On a first run the call below finds no permission and
            // returns, and listening starts on an ON_RESUME after the permission has been granted.
            ActivityCompat.requestPermissions(fragment.requireActivity(),
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), 1)
        }
        startListeningLocationChanges()
        centerMap()

        // MapFragment stops the location updates in onStop; they start again on every resume of
        // the map's view, which also resumes and pauses the MapView itself.
        fragment.viewLifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> {
                    map.onResume()
                    startListeningLocationChanges()
                }
                Lifecycle.Event.ON_PAUSE -> map.onPause()
                // The listener holds this controller and its MapView, so the updates end together
                // with the view; an open activities dialog is dismissed too.
                Lifecycle.Event.ON_DESTROY -> {
                    stopListeningLocationChanges()
                    closeInfoWindow()
                }
                else -> {}
            }
        })
    }

    private fun hasLocationPermission(): Boolean {
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }

    @SuppressLint("MissingPermission")
    private fun startListeningLocationChanges() {
        // Without a location service the map runs without GPS.
        val manager = locationManager ?: return
        // Without a permission the map still works, centred on the last stored position.
        if (isListeningLocationChanges || !hasLocationPermission()) return

        // Keeps the last-known position with the smallest accuracy radius. For example, a 12 m
        // network position beats a 40 m GPS one, and a better position already held is kept.
        for (provider in manager.getProviders(true)) {
            val last = manager.getLastKnownLocation(provider)
            if (last != null && (currentLocation == null || last.accuracy < currentLocation!!.accuracy)) {
                currentLocation = last
            }
        }
        currentLocation?.let { mapAccuracyOverlay.setLocation(it) }

        // Only GPS is subscribed, with no minimum time or distance. Without a GPS provider
        // isListeningLocationChanges stays false, and each resume tries again.
        if (manager.allProviders.contains(LocationManager.GPS_PROVIDER)) {
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0.0f, locationListener)
            isListeningLocationChanges = true
        }
    }

    fun stopListeningLocationChanges() {
        // Does nothing when not listening, so repeated calls, and calls before listening started,
        // have no effect.
        if (!isListeningLocationChanges) return
        locationManager?.removeUpdates(locationListener)
        isListeningLocationChanges = false
    }

    fun darkenMap(darken: Boolean) {
        // only the tiles turn grey; markers and polylines keep their colours
        map.overlayManager.tilesOverlay.setColorFilter(
            if (darken) ColorMatrixColorFilter(ColorMatrixes.getGrayScaleColorMatrix()) else null)
        map.invalidate()
    }

    fun setFollowMyLocation(follow: Boolean) {
        followMyLocation = follow
    }

    /**
     * Centres on the current GPS fix, else on the last stored position.
     */
    fun centerMap() {
        val location = currentLocation
        // The default coordinates are used only when no position has ever been stored.
        val geoPoint = if (location != null) GeoPoint(location) else GeoPoint(
            StorageHelper.LastLatitude.get(context, 50.127518f).toDouble(),
            StorageHelper.LastLongitude.get(context, 14.437431f).toDouble())
        centerMap(geoPoint, 15)
    }

    /**
     * A negative zoom keeps the current zoom. osmdroid lets an animation run on when another one
     * starts, and replays the calls made before the first layout, so a running one is stopped
     * first and the map is only moved, not animated, before it is laid out.
     */
    fun centerMap(geoPoint: IGeoPoint?, zoom: Int) {
        if (geoPoint == null) return
        // For example, -1 keeps the zoom as it is, while 15 sets level 15 before the move.
        if (zoom >= 0) map.controller.setZoom(zoom.toDouble())
        map.controller.stopAnimation(false)
        if (map.isLayoutOccurred) map.controller.animateTo(geoPoint) else map.controller.setCenter(geoPoint)
    }

    fun setWorkPlan(workPlan: WorkPlan?) {
        this.workPlan = workPlan
    }

    fun setAllServingActivites(allServingActivities: List<SewerDrainServingActivity>?) {
        // Null becomes an empty list, so the dialog always gets a list.
        this.allServingActivities = allServingActivities ?: ArrayList()
    }

    /**
     * Removes only the drain, meeting-place and vehicle overlays; the accuracy overlay, the work
     * plan and the filter flag stay.
     */
    fun clearAll() {
        map.overlays.removeAll(sewerDrainMarkers.values)
        sewerDrainMarkers.clear()
        meetingPlaceMarker?.let { map.overlays.remove(it) }
        meetingPlaceMarker = null
        map.overlays.removeAll(vehiclePolylines.values)
        vehiclePolylines.clear()
        map.invalidate()
    }

    fun closeInfoWindow() {
        activitiesDialog?.close()
        activitiesDialog = null
        InfoWindow.closeAllInfoWindowsOn(map)
    }

    fun createMeetingPlaceMarker(workPlan: WorkPlan?) {
        // The old marker is removed first, so a plan without a meeting position ends up with no
        // meeting-place marker.
        meetingPlaceMarker?.let { map.overlays.remove(it) }
        meetingPlaceMarker = null

        val position = workPlan?.meetingPlacePosition ?: return
        val marker = Marker(map)
        marker.position = GeoPoint(position.latitude, position.longitude)
        marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM)
        marker.icon = MapMarkerGenerator.getDropDrawable(MapMarkerGenerateOptions(circleColor = "#1565c0"))
        // the default marker click opens osmdroid's bubble with this title
        marker.title = workPlan.meetingPlaceDescription ?: "Místo srazu"
        meetingPlaceMarker = marker
        map.overlays.add(marker)
        map.invalidate()
    }

    /**
     * Adds the drain's marker, or refreshes it when the drain already has one.
     */
    fun createMarker(sewerDrain: SewerDrainOnWorkPlan) {
        // A drain without a position gets no marker, and a marker it already has stays where it
        // was.
        val position = sewerDrain.position ?: return

        // Keyed by sewerDrainId, so a drain sent again reuses its marker instead of stacking a
        // second one.
        var marker = sewerDrainMarkers[sewerDrain.sewerDrainId]
        if (marker == null) {
            marker = Marker(map)
            marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM)
            // The drain is read from relatedObject at tap time, so the dialog gets the latest
            // object passed in. Returning true keeps osmdroid's own bubble closed.
            marker.setOnMarkerClickListener { clickedMarker, _ ->
                showSewerDrainActivitiesDialog(clickedMarker.relatedObject as SewerDrainOnWorkPlan)
                true
            }
            sewerDrainMarkers[sewerDrain.sewerDrainId] = marker
            map.overlays.add(marker)
        }
        marker.relatedObject = sewerDrain
        marker.position = GeoPoint(position.latitude, position.longitude)
        marker.icon = getSewerDrainDrawable(sewerDrain)
        map.invalidate()
    }

    fun setPlaceMarkerIcon(sewerDrain: SewerDrainOnWorkPlan) {
        // Only drains already on the map are updated, and the marker's position is left unchanged.
        val marker = sewerDrainMarkers[sewerDrain.sewerDrainId] ?: return
        marker.relatedObject = sewerDrain
        marker.icon = getSewerDrainDrawable(sewerDrain)
        map.invalidate()
    }

    fun applyFilter(fadeServed: Boolean) {
        this.fadeServed = fadeServed
        for (marker in sewerDrainMarkers.values) {
            // createMarker gives every marker a drain as relatedObject, so the cast holds for each
            // one.
            marker.icon = getSewerDrainDrawable(marker.relatedObject as SewerDrainOnWorkPlan)
        }
        map.invalidate()
    }

    private fun getSewerDrainDrawable(sewerDrain: SewerDrainOnWorkPlan): Drawable {
        // A null isServed counts as not served, both for the colour and for fading.
        val options = MapMarkerGenerateOptions()
        // green: served, red: not served
        options.circleColor = if (sewerDrain.isServed == true) "#76a52d" else "#d00019"
        // orange hat: added to the plan after the plan started
        if (sewerDrain.isNew(workPlan?.getDateTimeFromDateTime())) {
            options.hatColor = "#f5a623"
        }
        // For example, with the filter on, a served drain is drawn green and faded, while an
        // unserved one stays red and fully drawn, with or without the hat.
        options.faded = fadeServed && sewerDrain.isServed == true
        return MapMarkerGenerator.getDropDrawable(options)
    }

    private fun showSewerDrainActivitiesDialog(sewerDrain: SewerDrainOnWorkPlan) {
        // Closes any open dialog and info bubble first, so only one is shown.
        closeInfoWindow()
        activitiesDialog = SewerDrainActivitiesDialog(fragment.requireActivity()).apply {
            setSewerDrain(sewerDrain, allServingActivities)
            // the dialog calls this after each change of the drain's activities
            setOnTouchListener { _, _ ->
                setPlaceMarkerIcon(sewerDrain)
                // Returning false leaves the touch to the dialog's own handling.
                false
            }
            setBiggerDialog()
            show()
        }
    }

    /**
     * Fewer than two markers cannot span a box: one is centred, none leaves the view unchanged.
     * A centring still under way is stopped first, so that it can't end elsewhere.
     */
    fun zoomToGeoPoints() {
        map.controller.stopAnimation(false)
        val geoPoints = ArrayList<GeoPoint>()
        // Vehicle polylines do not count toward the box.
        sewerDrainMarkers.values.forEach { geoPoints.add(it.position) }
        meetingPlaceMarker?.let { geoPoints.add(it.position) }

        if (geoPoints.size == 1) {
            centerMap(geoPoints[0], 17)
        } else if (geoPoints.size > 1) {
            // increaseByScale(1.2f) widens the box's span by a fifth, so the outer markers don't
            // sit on the edge; false makes the map jump without animating.
            map.zoomToBoundingBox(BoundingBox.fromGeoPoints(geoPoints).increaseByScale(1.2f), false)
        }
    }

    /**
     * Replaces all vehicle trajectories.
     */
    fun createVehiclePolylines(vehiclePositions: List<VehiclePositionsWrapper>?) {
        // A null list only clears the lines.
        map.overlays.removeAll(vehiclePolylines.values)
        vehiclePolylines.clear()

        vehiclePositions?.forEach { wrapper ->
            val polyline = createVehiclePolyline(wrapper.vehicleId)
            // Each wrapper's positions become the line's points, in list order.
            polyline.setPoints(wrapper.positions.map { GeoPoint(it.latitude, it.longitude) })
        }
        map.invalidate()
    }

    fun updateVehiclePolyline(vehicleId: String, position: Position) {
        // An unknown vehicle gets a new line that starts at this position.
        val polyline = vehiclePolylines[vehicleId] ?: createVehiclePolyline(vehicleId)
        polyline.addPoint(GeoPoint(position.latitude, position.longitude))
        map.invalidate()
    }

    private fun createVehiclePolyline(vehicleId: String): Polyline {
        val polyline = Polyline()
        polyline.outlinePaint.color = Color.BLUE
        // 4 dp are converted to pixels, so the line keeps the same width on any screen density.
        polyline.outlinePaint.strokeWidth = BaseFunctions.dpToPx(context, 4).toFloat()
        // Registered here so that updateVehiclePolyline finds the line and clearAll removes it.
        vehiclePolylines[vehicleId] = polyline
        // under the markers
        map.overlays.add(0, polyline)
        return polyline
    }
}
