/*
 * Draws one trash collection on an osmdroid map: place markers coloured by service state and
 * highlight filters, each vehicle's GPS track with a rotated navigation arrow, an optional dashed
 * reference track, and the device position with an accuracy circle. A collection arrives through
 * onCollectionDataLoaded, which redraws every overlay, stores it in collectionData and subscribes
 * its collection and vehicle ids on two SignalR hub proxies that share one connection. Their
 * updates then patch container states and extend tracks on the UI thread. collectionData is the
 * shared state; null means nothing is shown, so most update paths return early. EventBus events
 * toggle following, grey the tiles, change highlight filters and clear the reference track, while
 * taps on markers or the empty map highlight a place, open its info window or go to the activity.
 * EventBus registration spans onStart to onStop, and location updates and SignalR subscriptions
 * are dropped in onPause and restored in onResume.
 */
package ixnorex.com.module_trash_collection.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.api.IMapController;
import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polyline;

import ixnorex.com.core.common.ColorMatrixes;
import ixnorex.com.core.common.MyTileSourceFactory;
import ixnorex.com.core.controls.MapAccuracyOverlay;
import ixnorex.com.core.controls.MapDigitalZoom;
import ixnorex.com.core.eventBusEvents.SearchAddressClickEvent;
import ixnorex.com.core.helpers.BaseFunctions;
import ixnorex.com.core.helpers.Json;
import ixnorex.com.core.helpers.Storage.StorageHelper;
import ixnorex.com.core.interfaces.ISignalRDataListener;
import ixnorex.com.core.map.MapMarkerGenerateOptions;
import ixnorex.com.core.map.MapMarkerGenerator;
import ixnorex.com.core.webService.SignalROfService;
import ixnorex.com.core_traffic_analysis.models.TAVehicleData;
import ixnorex.com.core_traffic_analysis.models.TAVehicleGPS;
import ixnorex.com.core_traffic_analysis.webService.TASignalRHubProxy;
import ixnorex.com.module_trash_collection.R;
import ixnorex.com.module_trash_collection.activities.TrashCollectionActivity;
import ixnorex.com.module_trash_collection.controls.CollectionPlaceInfoWindow;
import ixnorex.com.module_trash_collection.eventBusEvents.ClearReferencePolyline;
import ixnorex.com.module_trash_collection.eventBusEvents.CollectionDataChangedFromSignalR;
import ixnorex.com.module_trash_collection.eventBusEvents.DarkenMapEvent;
import ixnorex.com.module_trash_collection.eventBusEvents.FollowMeChangedEvent;
import ixnorex.com.module_trash_collection.eventBusEvents.FollowVehicleChangedEvent;
import ixnorex.com.module_trash_collection.eventBusEvents.HighlightFilterChangedEvent;
import ixnorex.com.module_trash_collection.eventBusEvents.ShowMyPositionEvent;
import ixnorex.com.module_trash_collection.models.CollectionData;
import ixnorex.com.module_trash_collection.models.DateItem;
import ixnorex.com.module_trash_collection.models.FilterItem;
import ixnorex.com.module_trash_collection.models.SrContainerGroupInfoHolder;
import ixnorex.com.module_trash_collection.webService.TCSignalRHubProxy;

public class MapFragment extends Fragment {
    private View mainView;

    /**
     * The collection currently drawn. It is null before the first load and after onDateChanged,
     * and both SignalR handlers and the marker refresh return early while it is null.
     */
    private CollectionData collectionData;

    private MapView mMapView;
    /**
     * Invisible overlay that turns a tap on the map into onMapClicked. clearOverlays puts it back
     * at index 0 after wiping the map.
     */
    private Overlay touchOverlay;
    private CollectionPlaceInfoWindow placeInfoWindow;
    private LocationManager locationManager;
    private LocationListener locationListener;
    private Location currentLocation;
    private MapAccuracyOverlay mapAccuracyOverlay;

    /**
     * Marker drawables keyed by a place's faded, change, extra, substitute and served-type values.
     * It is filled only below API 23, where PNG resources are used, so places with equal keys
     * share one Drawable instance.
     */
    private HashMap<String, Drawable> keyToMarkerDrawable = new HashMap<>();
    /**
     * Filters that isFaded reads for every icon. HighlightFilterChangedEvent replaces the list,
     * while highlightSelectedMarker and unhighlightSelectedMarker add or remove its ONLY_ONE entry
     * in place.
     */
    private List<FilterItem> lastHighlightFilters = new ArrayList<>();
    /**
     * Maps each place marker to its Place and is rebuilt by each drawCollection. Navigation
     * markers are not in it, so only place markers resolve to a place.
     */
    private HashMap<Marker, CollectionData.Place> markerToPlaceHashMap;

    /**
     * Dashed track of a reference collection. The field outlives clearOverlays and is re-inserted
     * at index 0 by setReferencePolylineOnMap until a ClearReferencePolyline event nulls it.
     */
    private Polyline referencedPolyline;

    private TASignalRHubProxy taSignalRHubProxy;
    private TCSignalRHubProxy tcSignalRHubProxy;
    private SignalROfService signalR;

    /**
     * Set by FollowMeChangedEvent and FollowVehicleChangedEvent. While true, each new device fix
     * or vehicle GPS update recenters the map without changing zoom.
     */
    private boolean followMyLocation;
    private boolean followVehiclePosition;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null root and attachToRoot false; the fragment framework attaches the
        // returned view.
        mainView = inflater.inflate(R.layout.tc_fragment_map, null, false);

        // Order matters. mMapView must exist before initMap, the listener must exist before
        // initLocationManager registers it, and locationManager is set before initMap's centerMap
        // reads the last known location.
        initViewVariables();
        initLocationListener();
        initLocationManager();
        initMap();
        addEventHandlers();
        // Created after initMap so the info window is bound to the configured MapView.
        initPlaceInfoWindow();

        // Hub proxies are created once per view. Subscriptions are sent when collection data loads
        // or when the fragment resumes.
        srInitSignalR();

        return mainView;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Subscribers without a threadMode run on the posting thread, so the handlers below that
        // touch mMapView rely on their events being posted from the main thread. Registration
        // lasts until onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Location updates are requested again here because onPause removes them. Each resume also
        // replaces the accuracy overlay, and registers the collection and vehicles that onPause
        // cleared.
        initLocationManager();
        initMyLocationAccuracyOverlay();

        // Both registrations need loaded data; otherwise the first subscription happens in
        // onCollectionDataLoaded.
        if (collectionData != null) {
            srRegisterCollection(collectionData);
            srRegisterVehicle(collectionData);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Updates are removed under the same permission check that guarded requestLocationUpdates,
        // so removal happens only when the listener could have been registered.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationManager.removeUpdates(locationListener);
        }

        if(signalR != null) {
            // Clears the collection and vehicle subscriptions and then disconnects; onResume
            // registers them again from collectionData.
            disconnectSignalR();
        }
    }

    @Override
    public void onStop() {
        // Unregistered before super.onStop, so no further event reaches the fragment once it is
        // stopped.
        EventBus.getDefault().unregister(this);
        super.onStop();

        if(signalR != null) {
            disconnectSignalR();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    /**
     * Loads with centering. The two-argument form with false keeps the current viewport for live
     * reloads.
     */
    public void onCollectionDataLoaded(CollectionData collectionData) {
        onCollectionDataLoaded(collectionData, true);
    }

    public void onReferenceCollectionLoaded(CollectionData collectionData) {
        // Only the first vehicle's track is drawn. createVehiclePolyline also stores this polyline
        // on that reference vehicle, not on any vehicle of collectionData.
        if(collectionData.getVehicles() != null  && collectionData.getVehicles().size() > 0) {
            referencedPolyline = createVehiclePolyline(collectionData.getVehicles().get(0));
            referencedPolyline.setColor(Color.MAGENTA);
            referencedPolyline.setWidth(BaseFunctions.dpToPx(getActivity(), 8));
            // Dashes of 30 px with 10 px gaps, at phase 0, set the reference track apart from the
            // solid blue vehicle tracks.
            referencedPolyline.getPaint().setPathEffect(new DashPathEffect(new float[] {30, 10}, 0));

            // Inserted at index 0, below the other overlays, and drawn at once because no
            // drawCollection follows.
            setReferencePolylineOnMap();
            mMapView.invalidate();
        }
    }

    public void onCollectionDataLoaded(CollectionData collectionData, boolean centerMap) {
        // Stored before drawing because drawCollection's posted moveVehiclePolylineOnTop and later
        // marker refreshes read this field.
        this.collectionData = collectionData;

        drawCollection(collectionData, centerMap);

        // Subscribes to live updates for this collection id and for the ids of all its vehicles.
        srRegisterCollection(collectionData);
        srRegisterVehicle(collectionData);
    }

    public void onDateChanged(DateItem selectedDate) {
        // Nulling the data makes the SignalR handlers and marker refreshes ignore input until the
        // next load.
        collectionData = null;
        clearOverlays();

        // Posted rather than removed directly. This fragment's own onClearReferencePolyline
        // receives it while registered.
        EventBus.getDefault().post(new ClearReferencePolyline());
    }

    private void onMarkerSelected(Marker marker) {
        // A marker tap pans to the marker without changing zoom, singles the place out with an
        // ONLY_ONE filter, then opens its info window.
        mMapView.getController().animateTo(marker.getPosition());

        if(markerToPlaceHashMap.containsKey(marker)) {
            CollectionData.Place place = markerToPlaceHashMap.get(marker);
            highlightSelectedMarker(place);
        }

        showPlaceInfoWindow(marker);
    }

    public void onPlaceSelected(CollectionData.Place place) {
        if(place != null && place.getGeoPoint() != null) {
            // Zoom 16 is forced here, unlike marker taps, which keep the current zoom.
            centerMap(place.getGeoPoint(), 16);

            // The marker is null until drawCollection has created it; in that case only centering
            // and highlighting happen.
            if(place.getPlaceMarker() != null) {
                showPlaceInfoWindow(place.getPlaceMarker());
            }

            highlightSelectedMarker(place);
        }
    }

    /**
     * New fixes are appended to the vehicle's existing track, and the whole polyline is rebuilt
     * from it. Without loaded collectionData nothing is shown to extend.
     */
    private void onSignalRTrafficAnalysisDataReceived( ArrayList<TAVehicleData> taVehicleListData) {
        if (collectionData == null) return;
        for(TAVehicleData item : taVehicleListData) {
            for(CollectionData.Vehicle vehicle : collectionData.getVehicles()) {
                // Vehicles are matched by id. Fixes are appended after the existing ones, so the
                // last one appended becomes the position for the navigation marker and for
                // following.
                if(vehicle.getVehicleId() == item.getVehicleId()) {
                    vehicle.getGPSData().addAll(item.getGPSData());

                    updateVehiclePolyline(vehicle);
                }
            }
        }
    }

    private void onSignalRTrashCollectionDataReceived(ArrayList<SrContainerGroupInfoHolder> tcDataListData) {
        if (collectionData == null) return;
        // Every container of every place is compared with every update item, so a place's icon is
        // rebuilt once for each container that matches.
        for(CollectionData.Place place : collectionData.getPlaces()) {
            for(CollectionData.Container container : place.getContainers()) {
                for(SrContainerGroupInfoHolder item : tcDataListData) {
                    // Items for another collection id are ignored even when their container group
                    // id matches.
                    if(item.getCollectionId() == collectionData.getCollectionId() &&
                            container.getContainerGroupId() == item.getContainerGroupId()) {

                        container.setIsCollected(item.isCollected());
                        container.setIsManuallyServed(item.isManualServed());
                        container.setCollectedDateString(item.getCollectedDateTimeString());

                        setPlaceMarkerIcon(place, place.getPlaceMarker());
                    }
                }
            }
        }

        ((TrashCollectionActivity)getActivity()).onSignalRTrashCollectionDataReceived(tcDataListData);

        if(placeInfoWindow != null){
            // Lets an open info window's container list pick up the changed collected flags.
            placeInfoWindow.refreshContainersAdapter();
        }

        mMapView.invalidate();
    }


    @Subscribe
    public void onClearReferencePolyline(ClearReferencePolyline event) {
        // The field is cleared too, so later moveVehiclePolylineOnTop calls no longer re-insert
        // the track.
        mMapView.getOverlays().remove(referencedPolyline);
        referencedPolyline = null;
        mMapView.invalidate();
    }


    @Subscribe
    public void onDarkenMapEvent(DarkenMapEvent event) {
        // True applies the grayscale filter to the map tiles only; markers and polylines keep
        // their colours.
        darkenMap(event.getValue());
    }

    @Subscribe
    public void onShowMyPositionEvent(ShowMyPositionEvent event) {
        // Recenters at zoom 15 on the device position, or on the stored fallback when no fix is
        // known.
        centerMap();
    }

    @Subscribe
    public void onFollowMeChanged(FollowMeChangedEvent event) {
        this.followMyLocation = event.getValue();
        // Recenters once right away; after that onLocationChanged keeps following while the flag
        // is true.
        centerMap();
    }

    @Subscribe
    public void onFollowVehicleChanged(FollowVehicleChangedEvent event) {
        this.followVehiclePosition = event.getValue();
        // With following on, this jumps once to the first vehicle's newest fix and keeps the zoom
        // (-1); updateVehiclePolyline keeps following after that.
        if (followVehiclePosition && collectionData != null && collectionData.getVehicles().size() > 0) {
            centerMapToVehicle(collectionData.getVehicles().get(0), -1);
        }
    }

    @Subscribe
    public void onHighlightNotServedContainer(HighlightFilterChangedEvent event) {
        // The event's list object itself is kept, so the later ONLY_ONE edits change that same
        // list.
        this.lastHighlightFilters = event.getFilters();
        refreshMarkersOnMap();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCollectionChangedFromSignalR(CollectionDataChangedFromSignalR event) {
        // Reloads only for the collection already shown; updates for another id are dropped.
        // Passing false keeps the user's viewport.
        if (this.collectionData == null || this.collectionData.getCollectionId() != event.getValue().getCollectionId()) return;
        onCollectionDataLoaded(event.getValue(), false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchAddressClickEvent(SearchAddressClickEvent event) {
        // Search results are shown at zoom 17.
        centerMap(event.getGeoPoint(), 17);
    }


    private void initViewVariables() {
        mMapView = mainView.findViewById(R.id.map);
    }

    private void initMyLocationAccuracyOverlay() {
        // Removing the old overlay first stops repeated resumes from stacking accuracy overlays.
        // The last known fix is applied at once, so the circle appears before the next update.
        mMapView.getOverlays().remove(mapAccuracyOverlay);
        mapAccuracyOverlay = new MapAccuracyOverlay(mMapView);
        mMapView.getOverlays().add(mapAccuracyOverlay);

        if(currentLocation != null) {
            mapAccuracyOverlay.setLocation(currentLocation);
        }
    }

    private void initMap() {
        // osmdroid sends this configured value as the HTTP user agent on tile requests.
        Configuration.getInstance().setUserAgentValue("com.ixnorex.trash_collection");

        // setting by default MAPY_CZ tile provider
        OnlineTileSourceBase mapyMfacTileRemoteSource = MyTileSourceFactory.MAPY_CZ;
        // The same tile source is also handed to MapDigitalZoom below.
        mMapView.setTileSource(mapyMfacTileRemoteSource);

        // Initial zoom is 18. centerMap below resets it to 15 only when a location permission is
        // granted; otherwise 18 stays.
        mMapView.getController().setZoom(18);
        mMapView.setTilesScaledToDpi(true);
        mMapView.setBuiltInZoomControls(false);
        mMapView.setMultiTouchControls(true);

        mMapView.setFlingEnabled(true);

        mMapView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        final MapDigitalZoom mapDigitalZoom = new MapDigitalZoom();
        mapDigitalZoom.implementDigitalZoom(mMapView, mapyMfacTileRemoteSource);

        centerMap();
        // Added after setup, so the touch overlay goes in at index 0 of the overlay list.
        initMapClickHandler();
    }

    @SuppressLint("MissingPermission")
    private void initLocationListener() {
        // Each fix moves the accuracy circle and is saved, so centerMap has a fallback position on
        // later starts even without a current fix.
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                currentLocation = location;

                mapAccuracyOverlay.setLocation(currentLocation);
                mMapView.invalidate();

                // Saved as floats, matching the float defaults that centerMap reads back.
                StorageHelper.LastLatitude.save(getActivity(), (float) location.getLatitude());
                StorageHelper.LastLongitude.save(getActivity(), (float) location.getLongitude());

                if(followMyLocation) {
                    // centerMap(false) keeps the zoom and re-queries the most accurate last known
                    // location across providers instead of using this location object.
                    centerMap(false);
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onProviderDisabled(String provider) {

            }
        };
    }

    private void initPlaceInfoWindow() {
        placeInfoWindow = new CollectionPlaceInfoWindow(mMapView);
        // The listener returns false, so touches are never consumed here and go on to the window's
        // normal handling.
        placeInfoWindow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    private void initLocationManager() {
        // Called from onCreateView and onResume, so the listener is requested again after onPause
        // removed it.
        locationManager = (LocationManager) this.getActivity().getSystemService(Context.LOCATION_SERVICE);

        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // GPS provider only, with 0 ms and 0 m thresholds, so every fix the provider produces
            // reaches the listener.
            locationManager.requestLocationUpdates("gps", 0, 0.0f, locationListener);
        }

        // Seeds currentLocation. getLastKnownLocation returns null when neither permission is
        // held.
        currentLocation = getLastKnownLocation();
    }

    private void initMapClickHandler() {
        touchOverlay = new Overlay(getActivity()) {
            @Override
            public void draw(Canvas canvas, MapView mapView, boolean shadow) {

            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e, MapView mapView) {
                onMapClicked();
                return true;
            }
        };

        // Index 0 makes it draw first, beneath every other overlay. osmdroid offers taps to the
        // topmost overlays first, so a marker that consumes a tap keeps it from reaching here.
        // Returning true consumes taps that do arrive.
        mMapView.getOverlays().add(0, touchOverlay);
    }


    private void drawCollection(CollectionData collectionData, boolean centerMap) {
        // Captured before clearOverlays, which closes the window, so the same place can be
        // reopened on the new data.
        boolean placeInfoWindowWasOpen = (placeInfoWindow != null && placeInfoWindow.isOpen());

        clearOverlays();

        ArrayList<GeoPoint> allGeoPoints = new ArrayList<>();
        ArrayList<Marker> placeMarkers = new ArrayList<>();
        // Replaced rather than cleared, because the old markers are dropped along with the old
        // overlays.
        markerToPlaceHashMap = new HashMap<>();

        for (CollectionData.Place place : collectionData.getPlaces()) {
            Marker placeMarker = createPlaceMarker(place);
            // The place keeps its marker so refreshes and SignalR updates can change its icon
            // later.
            place.setPlaceMarker(placeMarker);
            markerToPlaceHashMap.put(placeMarker, place);
            placeMarkers.add(placeMarker);
            allGeoPoints.add(placeMarker.getPosition());

            mMapView.getOverlays().add(placeMarker);
        }

        // Polylines are added after the markers; moveVehiclePolylineOnTop later moves them to the
        // bottom.
        for (CollectionData.Vehicle vehicle : collectionData.getVehicles()) {
            Polyline vehiclePolyline = createVehiclePolyline(vehicle);
            mMapView.getOverlays().add(vehiclePolyline);

            // Track points join the place positions for the bounding box used when the first
            // vehicle cannot center the view.
            allGeoPoints.addAll(vehiclePolyline.getPoints());
        }

        // A second pass creates navigation markers, so each is appended after every polyline and
        // place marker, and only for vehicles with GPS data.
        for (CollectionData.Vehicle vehicle : collectionData.getVehicles()) {
            setVehicleNavigationMarker(vehicle);
        }

        if(centerMap) {
            // If the first vehicle has at least one fix, the view centers on its newest fix at
            // zoom 15. Otherwise it fits all places and track points.
            if (collectionData.getVehicles().size() > 0 && collectionData.getVehicles().get(0).getGPSData().size() > 0) {
                centerMapToVehicle(collectionData.getVehicles().get(0), 15);
            } else {
                zoomToGeoPoints(allGeoPoints);
            }
        }

        // Posted to the view's message queue, so it runs on the UI thread after this method
        // returns, then re-stacks the polylines and navigation markers.
        mMapView.post(() -> moveVehiclePolylineOnTop());

        if(placeInfoWindowWasOpen) {
            reopenLastPlaceInfoWindowAfterLoad(collectionData);
        }
    }

    private void reopenLastPlaceInfoWindowAfterLoad(CollectionData collectionData) {
        if(placeInfoWindow == null) {
            return;
        }

        // The window still holds the Place from the previous data. The new data has different
        // objects, so the match is by place id.
        CollectionData.Place placeFromOldData = placeInfoWindow.getPlace();

        if(placeFromOldData == null) {
            return;
        }


        CollectionData.Place placeToOpen = null;

        for(CollectionData.Place place : collectionData.getPlaces()) {
            if(place.getPlaceId() == placeFromOldData.getPlaceId()) {
                placeToOpen = place;
                break;
            }
        }

        // If the place is missing from the new data, the window stays closed.
        if(placeToOpen != null) {
            showPlaceInfoWindow(placeToOpen);
        }
    }

    private Marker setVehicleNavigationMarker(CollectionData.Vehicle vehicle) {
        Marker navigationMarker = new Marker(mMapView);
        // Returning false leaves the tap unconsumed, so it passes on to the overlays below.
        navigationMarker.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker, MapView mapView) {
                return false;
            }
        });

        // The resource is decoded, first scaled to 120 by 120 px without filtering, then scaled
        // with filtering to 30 dp for the final icon.
        final int iconWidth = 120;
        final int iconHeight = 120;
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_navigation_red);
        icon = Bitmap.createScaledBitmap(icon, iconWidth, iconHeight, false);

        int newWidth = BaseFunctions.dpToPx(getActivity(), 30);
        int newHeight = BaseFunctions.dpToPx(getActivity(), 30);
        icon = Bitmap.createScaledBitmap(icon, newWidth, newHeight, true);
        navigationMarker.setIcon(new BitmapDrawable(getResources(), icon));

        // A centered anchor makes the bearing rotation turn the arrow about the vehicle position.
        navigationMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER);

        // Replaces the vehicle's previous navigation marker object; clearOverlays has already
        // removed the old one from the map.
        vehicle.setNavigationMarker(navigationMarker);

       setVehicleNavigationMarkerPosition(vehicle);
        return navigationMarker;
    }

    private Marker createPlaceMarker(CollectionData.Place place) {
        Marker placeMarker = new Marker(mMapView);

        setPlaceMarkerIcon(place, placeMarker);

        // The bottom centre of the marker image sits on the place coordinate.
        placeMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
        placeMarker.setPosition(place.getGeoPoint());
        // Returning true consumes the tap, so the map click handler does not also receive it.
        placeMarker.setOnMarkerClickListener((marker, mapView) -> {
            onMarkerSelected(marker);
            return true;
        });

        return placeMarker;
    }

    private void setPlaceMarkerIcon(CollectionData.Place place, Marker placeMarker) {
        placeMarker.setIcon(getMarkerDrawable(place));
    }

    private Drawable getMarkerDrawable(CollectionData.Place place) {
        // Faded state is computed here for the exclamation variant; createMarker computes it again
        // for the base image.
        Boolean isFaded = FilterItem.Companion.isFaded(place, lastHighlightFilters);
        Drawable markerDropDrawable = createMarker(place);

        // A positive DefectCount overlays an exclamation mark, faded to match the marker.
        if(place.DefectCount > 0) {
            markerDropDrawable = getMarkerWithExclamationMark(markerDropDrawable, isFaded);
        }

        return markerDropDrawable;
    }

    private Drawable getMarkerWithExclamationMark(Drawable markerDropDrawable, Boolean isFaded) {
        Drawable exclamationMark = ContextCompat.getDrawable(getContext(), isFaded ? R.drawable.exclamation_mark_faded : R.drawable.exclamation_mark);
        // Used as the left inset of the mark's layer (setLayerInset takes left, top, right,
        // bottom). For example, a 60 px marker and an 8 px mark give 60 - 40 = 20, so the mark's
        // layer spans from x = 20 to the right edge.
        int insetRightForExclamationMark = markerDropDrawable.getIntrinsicWidth() - (exclamationMark.getIntrinsicWidth() * 5);

        LayerDrawable layeredMarker = new LayerDrawable(new Drawable[] { markerDropDrawable, exclamationMark });
        layeredMarker.setLayerInset(0, 0, 0, 0, 0);
        layeredMarker.setLayerInset(1, insetRightForExclamationMark, 0, 0, 0);

        // Flattened into one bitmap at the layered drawable's intrinsic size, so the marker gets a
        // plain BitmapDrawable.
        Bitmap bitmap = drawableToBitmap(layeredMarker);
        markerDropDrawable = new BitmapDrawable(getResources(), bitmap);
        return markerDropDrawable;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            // A BitmapDrawable's own bitmap is returned as is; no new bitmap is drawn.
            return ((BitmapDrawable) drawable).getBitmap();
        }

        // Handle Vector Drawables
        int width = drawable.getIntrinsicWidth();
        // Drawables without an intrinsic size report -1. Clamping to 1 keeps createBitmap from
        // rejecting a zero or negative size.
        width = width > 0 ? width : 1;
        int height = drawable.getIntrinsicHeight();
        height = height > 0 ? height : 1;

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    private Drawable createMarker(CollectionData.Place place) {
        Drawable markerDrawable;

        // Below API 23 (M), PNG resources are used and cached by key. From 23 on, a new generated
        // drawable is built on every call.
        int sdkVersion = Build.VERSION.SDK_INT;
        if(sdkVersion < Build.VERSION_CODES.M) {
            // The key joins the five values that decide the PNG with spaces. Equal keys reuse one
            // Drawable instance, so every marker with that look shares it.
            String keyName = FilterItem.Companion.isFaded(place, lastHighlightFilters) + " " + place.hasChange() + " " +
                    place.hasExtra() + " " + place.hasSubstitute() + " " +
                    place.getServedType();

            if(this.keyToMarkerDrawable.containsKey(keyName)) {
                markerDrawable = this.keyToMarkerDrawable.get(keyName);
            } else {
                markerDrawable = createMarkerDrawableFromPlacePng(place);
                this.keyToMarkerDrawable.put(keyName, markerDrawable);
            }
        } else {
            markerDrawable = createMarkerDrawableFromPlaceSvg(place);
        }

        return markerDrawable;
    }

    private Drawable createMarkerDrawableFromPlacePng(CollectionData.Place place) {
        boolean isHighlighted = !FilterItem.Companion.isFaded(place, lastHighlightFilters);
        Drawable markerDrawable;

        // With no change, extra or substitute flag, the plain served, partially or not-served
        // image is picked. Otherwise change outranks extra, which outranks substitute: a PARTIALLY
        // place with change and extra gets the change-partially image.
        if (place.getServedType() == CollectionData.ServedType.SERVED && !place.hasChange() && !place.hasExtra() && !place.hasSubstitute()) {
            markerDrawable = ContextCompat.getDrawable(getActivity(), isHighlighted ? R.drawable.map_marker_served : R.drawable.map_marker_served_faded);
        } else if (place.getServedType() == CollectionData.ServedType.PARTIALLY && !place.hasChange() && !place.hasExtra() && !place.hasSubstitute()) {
            markerDrawable = ContextCompat.getDrawable(getActivity(), isHighlighted ? R.drawable.map_marker_partially : R.drawable.map_marker_partially_faded);
        } else if (place.getServedType() == CollectionData.ServedType.NOT_SERVED && !place.hasChange() && !place.hasExtra() && !place.hasSubstitute()) {
            markerDrawable = ContextCompat.getDrawable(getActivity(), isHighlighted ? R.drawable.map_marker_not_served : R.drawable.map_marker_not_served_faded);
        } else {

            if (place.getServedType() == CollectionData.ServedType.SERVED && place.hasChange()) {
                markerDrawable = ContextCompat.getDrawable(getActivity(), isHighlighted ? R.drawable.map_marker_change_served : R.drawable.map_marker_change_served_faded);
            } else if (place.getServedType() == CollectionData.ServedType.PARTIALLY && place.hasChange()) {
                markerDrawable = ContextCompat.getDrawable(getActivity(), isHighlighted ? R.drawable.map_marker_change_partially : R.drawable.map_marker_change_partially_faded);
            } else if (place.getServedType() == CollectionData.ServedType.NOT_SERVED && place.hasChange()) {
                markerDrawable = ContextCompat.getDrawable(getActivity(), isHighlighted ? R.drawable.map_marker_change_not_served : R.drawable.map_marker_change_not_served_faded);
            } else if (place.getServedType() == CollectionData.ServedType.SERVED && place.hasExtra()) {
                markerDrawable = ContextCompat.getDrawable(getActivity(), isHighlighted ? R.drawable.map_marker_extra_served : R.drawable.map_marker_extra_served_faded);
            } else if (place.getServedType() == CollectionData.ServedType.PARTIALLY && place.hasExtra()) {
                markerDrawable = ContextCompat.getDrawable(getActivity(), isHighlighted ? R.drawable.map_marker_extra_partially : R.drawable.map_marker_extra_partially_faded);
            } else if (place.getServedType() == CollectionData.ServedType.NOT_SERVED && place.hasExtra()) {
                markerDrawable = ContextCompat.getDrawable(getActivity(), isHighlighted ? R.drawable.map_marker_extra_not_served : R.drawable.map_marker_extra_not_served_faded);
            } else if (place.getServedType() == CollectionData.ServedType.SERVED && place.hasSubstitute()) {
                markerDrawable = ContextCompat.getDrawable(getActivity(), isHighlighted ? R.drawable.map_marker_substitute_served : R.drawable.map_marker_substitute_served_faded);
            } else if (place.getServedType() == CollectionData.ServedType.PARTIALLY && place.hasSubstitute()) {
                markerDrawable = ContextCompat.getDrawable(getActivity(), isHighlighted ? R.drawable.map_marker_substitute_partially : R.drawable.map_marker_substitute_partially_faded);
            } else if (place.getServedType() == CollectionData.ServedType.NOT_SERVED && place.hasSubstitute()) {
                markerDrawable = ContextCompat.getDrawable(getActivity(), isHighlighted ? R.drawable.map_marker_substitute_not_served : R.drawable.map_marker_substitute_not_served_faded);
            } else {
                // Reached when a flag is set but the served type is none of the three values. The
                // unfaded served image is then used regardless of filters.
                markerDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.map_marker_served);
            }
        }

        return markerDrawable;
    }

    private Drawable createMarkerDrawableFromPlaceSvg(CollectionData.Place place) {
        MapMarkerGenerateOptions mapMarkerGenerateOptions = new MapMarkerGenerateOptions();
        mapMarkerGenerateOptions.setFaded(FilterItem.Companion.isFaded(place, lastHighlightFilters));


        if (place.getServedType() == CollectionData.ServedType.SERVED) {  //zelený - obsloužené
            mapMarkerGenerateOptions.setCircleColor("#76a52d");
        }
        if (place.getServedType() == CollectionData.ServedType.PARTIALLY) { //hnědý - částečně
            mapMarkerGenerateOptions.setCircleColor("#8b572a");
        }
        if (place.getServedType() == CollectionData.ServedType.NOT_SERVED) {  //červený - neobsloužené
            mapMarkerGenerateOptions.setCircleColor("#d00019");
        }
        // The hat checks run in order and the last true one wins, so substitute beats extra, which
        // beats change. This is the reverse of the PNG precedence.
        if (place.hasChange()) {  // oranžový klobouk - změna
            mapMarkerGenerateOptions.setHatColor("#f5a623");
        }
        if (place.hasExtra()) { //světle fialový klobouk - vyvoz
            mapMarkerGenerateOptions.setHatColor("#c895be");
        }
        if (place.hasSubstitute()) {   //modrý klobouk - odvoz náhradníka
            mapMarkerGenerateOptions.setHatColor("#8cb1de");
        }

        // A non-empty MarkerColor from the data sets the bottom colour, and a non-empty
        // MarkerHatColor overrides any hat chosen above.
        if(place.MarkerColor != null && place.MarkerColor.length() > 0){
            mapMarkerGenerateOptions.setBottomColor(place.MarkerColor);
        }

        if(place.MarkerHatColor != null && place.MarkerHatColor.length() > 0){
            mapMarkerGenerateOptions.setHatColor(place.MarkerHatColor);
        }

        return MapMarkerGenerator.INSTANCE.getDropDrawable(mapMarkerGenerateOptions);
    }

    private Polyline createVehiclePolyline(CollectionData.Vehicle vehicle) {
        if(vehicle == null) {
            return null;
        }

        ArrayList<GeoPoint> geoPoints = getVehiclePolylinePoints(vehicle);

        Polyline polyline = new Polyline();
        polyline.setPoints(geoPoints);
        polyline.setColor(Color.BLUE);
        polyline.setWidth(BaseFunctions.dpToPx(getActivity(), 4));
        // The vehicle keeps its polyline so updateVehiclePolyline can later replace the points in
        // place.
        vehicle.setVehiclePolyline(polyline);

        return polyline;
    }

    private Polyline createReferencePolyline(CollectionData collectionData) {
        if(collectionData.getVehicles() != null  && collectionData.getVehicles().size() > 0) {
            CollectionData.Vehicle vehicle = collectionData.getVehicles().get(0);

            ArrayList<GeoPoint> geoPoints = getVehiclePolylinePoints(vehicle);

            Polyline polyline = new Polyline();
            polyline.setPoints(geoPoints);
            polyline.setColor(Color.BLUE);
            polyline.setWidth(BaseFunctions.dpToPx(getActivity(), 4));
            vehicle.setVehiclePolyline(polyline);

            return polyline;
        }

        return null;
    }

    private ArrayList<GeoPoint> getVehiclePolylinePoints(CollectionData.Vehicle vehicle) {
        ArrayList<GeoPoint> geoPoints = new ArrayList<>();
        // One GeoPoint per GPS record in list order, so the line joins fixes in the order they
        // were appended.
        for (int i=0; i < vehicle.getGPSData().size(); i++) {
            geoPoints.add(vehicle.getGPSData().get(i).getGeoPoint());
        }

        return geoPoints;
    }


    private void zoomToGeoPoints(ArrayList<GeoPoint> geoPoints) {
        // Zero or one point leaves the view unchanged.
        if(geoPoints.size() <= 1) {
            return;
        }

        // Integer limits act as sentinels outside any latitude or longitude, so the first point
        // sets every extreme.
        double maxLatitude = Integer.MIN_VALUE;
        double minLatitude = Integer.MAX_VALUE;

        double maxLongitude = Integer.MIN_VALUE;
        double minLongitude = Integer.MAX_VALUE;

        for(GeoPoint geoPoint : geoPoints) {
            if(geoPoint.getLatitude() < minLatitude) {
                minLatitude = geoPoint.getLatitude();
            }

            if(geoPoint.getLatitude() > maxLatitude) {
                maxLatitude = geoPoint.getLatitude();
            }

            if(geoPoint.getLongitude() < minLongitude) {
                minLongitude = geoPoint.getLongitude();
            }

            if(geoPoint.getLongitude() > maxLongitude) {
                maxLongitude = geoPoint.getLongitude();
            }
        }

        // Each side is padded by 0.15 degrees. For example, points (10.0, 20.0) and (10.1, 20.2)
        // give north 10.25, east 20.35, south 9.85 and west 19.85, applied without animation.
        BoundingBox boundingBox = new BoundingBox(maxLatitude + 0.15, maxLongitude + 0.15,
                minLatitude - 0.15, minLongitude - 0.15);
        mMapView.zoomToBoundingBox(boundingBox, false);
    }

    private void setVehicleNavigationMarkerPosition(CollectionData.Vehicle vehicle) {
        int gpsCount = vehicle.getGPSData().size();

        if(gpsCount > 0) {

            int lastIndex = gpsCount - 1;
            // The bearing from the second-to-last fix to the last one rotates the arrow; with five
            // fixes, index 3 to index 4. With a single fix, the rotation is left unchanged.
            int preLastIndex = lastIndex - 1;

            TAVehicleGPS lastPosition = vehicle.getGPSData().get(lastIndex);

            if (preLastIndex >= 0 && preLastIndex < gpsCount) {
                GeoPoint prev = vehicle.getGPSData().get(preLastIndex).getGeoPoint();
                GeoPoint current = lastPosition.getGeoPoint();
                double bearing = prev.bearingTo(current);

                vehicle.getNavigationMarker().setRotation((float) bearing);
            }

            vehicle.getNavigationMarker().setPosition(lastPosition.getGeoPoint());

            // Added only once, so repeated updates do not stack the same marker.
            if(mMapView.getOverlays().contains(vehicle.getNavigationMarker()) == false) {
                mMapView.getOverlays().add(vehicle.getNavigationMarker());
            }
        } else {
            // With no fixes the marker leaves the map, and moveVehiclePolylineOnTop then does not
            // re-add it.
            mMapView.getOverlays().remove(vehicle.getNavigationMarker());
        }

        mMapView.invalidate();
    }

    private void centerMap() {
        centerMap(true);
    }

    private void centerMap(boolean setZoom) {
        // The stored last position is the fallback, or fixed default coordinates when nothing has
        // been saved.
        GeoPoint lastLocation = new GeoPoint(StorageHelper.LastLatitude.get(getActivity(), 50.127518f),
                StorageHelper.LastLongitude.get(getActivity(), 14.437431f));

        // Without either permission, both are requested with request code 1 and the map does not
        // move; the result goes to the host activity.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            return;
        }

        if (locationManager != null) {
            // Refreshes currentLocation with the most accurate last known fix; a null result keeps
            // the stored fallback.
            currentLocation = getLastKnownLocation();

            if (currentLocation != null) {
                lastLocation = new GeoPoint(currentLocation.getLatitude(), currentLocation.getLongitude());
            }
        }

        if(setZoom) {
            mMapView.getController().setZoom(15);
        }
        mMapView.getController().animateTo(lastLocation);
    }

    private void centerMap(IGeoPoint geoPoint, int zoom) {
        if(geoPoint == null) {
            return;
        }

        IMapController mapController = mMapView.getController();

        // A negative zoom, such as the -1 used when following a vehicle, keeps the current zoom.
        if(zoom >= 0) {
            mapController.setZoom(zoom);
        }

        mapController.animateTo(geoPoint);
    }

    private void darkenMap(boolean darken) {
        if (darken) {
            ColorMatrix grayScaleColorMatrix = ColorMatrixes.getGrayScaleColorMatrix();
            mMapView.getOverlayManager().getTilesOverlay().setColorFilter(new ColorMatrixColorFilter(grayScaleColorMatrix));
        } else {
            mMapView.getOverlayManager().getTilesOverlay().setColorFilter(null); // Sets color filter to null
        }
        mMapView.invalidate();
    }

    private void clearOverlays() {
        // Overlays are copied first so removal does not change the list being iterated. Both
        // getOverlays and the overlay manager's list are emptied.
        ArrayList<Overlay> oldOverlays = new ArrayList<>();

        for (Overlay overlay : mMapView.getOverlays()) {
            oldOverlays.add(overlay);
        }
        mMapView.getOverlays().removeAll(oldOverlays);
        mMapView.getOverlayManager().overlays().clear();

        mMapView.getOverlayManager().removeAll(oldOverlays);
        mMapView.getOverlays().clear();


        // Closing the window here is why drawCollection records its open state beforehand.
        if(placeInfoWindow != null) {
            placeInfoWindow.close();
        }

        // Each insert at index 0 pushes the earlier one up, leaving the touch overlay at 0 and the
        // accuracy overlay at 1.
        mMapView.getOverlays().add(0, mapAccuracyOverlay);
        mMapView.getOverlays().add(0, touchOverlay);

        mMapView.invalidate();
    }

    private void showPlaceInfoWindow(Marker marker) {
        // Markers missing from the map, such as navigation markers, open nothing.
        if(markerToPlaceHashMap.containsKey(marker)) {
            CollectionData.Place place = markerToPlaceHashMap.get(marker);

            showPlaceInfoWindow(place);
        }
    }

    private void showPlaceInfoWindow(CollectionData.Place place) {
        // The place is set before show positions the window at the place's coordinate.
        this.placeInfoWindow.setPlace(place);
        this.placeInfoWindow.show(place.getGeoPoint());
    }

    private void updateVehiclePolyline(CollectionData.Vehicle vehicle) {
        // Moves and rotates the navigation marker first, then swaps in the full extended track on
        // the polyline that drawCollection created for this vehicle.
        setVehicleNavigationMarkerPosition(vehicle);

        ArrayList<GeoPoint> geoPoints = getVehiclePolylinePoints(vehicle);

        vehicle.getPolyline().setPoints(geoPoints);

        // Re-stacking puts the polyline back at the bottom and appends the navigation marker last.
        moveVehiclePolylineOnTop();

        mMapView.invalidate();

        if (followVehiclePosition) {
            centerMapToVehicle(vehicle, -1);
        }

        Log.e("MapFragment", "updateVehiclePolyline updated!");
    }

    private Location getLastKnownLocation() {
        // Only enabled providers are asked. The lowest getAccuracy value, the smallest radius,
        // wins: a 12 m GPS fix beats a 40 m network fix. No providers or no fixes give null.
        List<String> providers = locationManager.getProviders(true);
        Location bestLocation = null;
        for (String provider : providers) {
            // Checked inside the loop; without either permission null is returned.
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return null;
            }
            Location l = locationManager.getLastKnownLocation(provider);
            if (l != null && (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy())) {
                bestLocation = l;
            }
        }
        return bestLocation;
    }

    private void centerMapToVehicle(CollectionData.Vehicle vehicle, int zoom) {
        ArrayList<TAVehicleGPS> geoPoints = vehicle.getGPSData();

        if(vehicle.getGPSData().size() > 0) {
            // Uses the newest fix; a vehicle with no fixes leaves the map where it is.
            centerMap(geoPoints.get(geoPoints.size() - 1).getGeoPoint(), zoom);
        }
    }

    private void onMapClicked() {
        // A tap with the window open closes it and drops the single-place highlight; otherwise the
        // activity handles the tap.
        if (placeInfoWindow.isOpen()) {
            placeInfoWindow.close();
            unhighlightSelectedMarker();
        } else {
            ((TrashCollectionActivity)getActivity()).onMapClicked();
        }
    }

    private void unhighlightSelectedMarker() {

        // A copy is iterated so removal does not modify the list being looped over.
        List<FilterItem> copyFilters = new ArrayList<>(lastHighlightFilters);
        for(FilterItem item : copyFilters) {
            if(item.getType() == FilterItem.FilterItemType.ONLY_ONE) {
                lastHighlightFilters.remove(item);
            }
        }

        refreshMarkersOnMap();
    }

    private void highlightSelectedMarker(CollectionData.Place place) {
        // Any earlier ONLY_ONE entry is removed first, so at most one place is singled out at a
        // time.
        List<FilterItem> copyFilters = new ArrayList<>(lastHighlightFilters);
        for(FilterItem item : copyFilters) {
            if(item.getType() == FilterItem.FilterItemType.ONLY_ONE) {
                lastHighlightFilters.remove(item);
            }
        }

        FilterItem filterItem = new FilterItem(FilterItem.FilterItemType.ONLY_ONE);
        filterItem.setPlaceId(place.getPlaceId());
        lastHighlightFilters.add(filterItem);

        refreshMarkersOnMap();
    }

    /**
     * Every icon is recomputed from the current filters. Unfaded markers are removed and appended
     * so they draw, and take taps, above faded ones. Without collectionData there is nothing to
     * repaint; the markers come from drawCollection.
     */
    private void refreshMarkersOnMap() {
        if (collectionData == null) return;
        List<Marker> markersToZTop = new ArrayList<>();
        for(CollectionData.Place place : collectionData.getPlaces()) {
            Marker placeMarker = place.getPlaceMarker();
            setPlaceMarkerIcon(place, placeMarker);

            if(FilterItem.Companion.isFaded(place, lastHighlightFilters) == false) {
                mMapView.getOverlays().remove(placeMarker);
                markersToZTop.add(placeMarker);
            }
        }

        mMapView.getOverlays().addAll(markersToZTop);

        // Markers appended above would otherwise cover the navigation markers; this call
        // re-appends those last and moves the polylines to the bottom.
        moveVehiclePolylineOnTop();

        mMapView.invalidate();
    }

    /**
     * Despite the name, each vehicle polyline is moved to index 0, drawing it beneath the place
     * markers. Its navigation marker, if on the map, is appended last, drawing it above
     * everything. The reference polyline then goes to index 0 below them all.
     */
    private void moveVehiclePolylineOnTop() {
        if (collectionData == null) return;
        for (CollectionData.Vehicle vehicle : collectionData.getVehicles()) {
            if(vehicle.getPolyline() != null){
                Polyline newPolyline = vehicle.getPolyline();
                Marker navMarker = vehicle.getNavigationMarker();

                mMapView.getOverlays().remove(newPolyline);
                mMapView.getOverlays().add(0, newPolyline);

                // only a marker on the map (one with GPS data) is put back
                if (mMapView.getOverlays().remove(navMarker)) {
                    mMapView.getOverlays().add(navMarker);
                }
            }
        }

        setReferencePolylineOnMap();
    }

    private void setReferencePolylineOnMap() {
        if(referencedPolyline != null) {
            // Removed before insertion, so it never appears twice in the list.
            mMapView.getOverlays().remove(referencedPolyline);
            mMapView.getOverlays().add(0, referencedPolyline);
         }
    }


    private void addEventHandlers() {
    }


    private void srInitSignalR() {
        // One service instance carries both hub proxies; disconnectSignalR closes it for both.
        signalR = new SignalROfService(getActivity());

        initTrafficAnalysisSignalR();
        initTrashCollectionSignalR();
    }

    private void initTrafficAnalysisSignalR() {
        taSignalRHubProxy = new TASignalRHubProxy();

        //pridání proxy k instanci signalR
        signalR.addHubProxy(taSignalRHubProxy);

        //nastavení náchytu dat
        taSignalRHubProxy.setOnDataListener(new ISignalRDataListener<String>() {
            @Override
            public void onData(String jsonData) {
                try {
                    // Parsed on the listener's thread; only the handling of the result moves to
                    // the UI thread, where overlays are changed.
                    Type type = new TypeToken<ArrayList<TAVehicleData>>() {}.getType();
                    ArrayList<TAVehicleData> vehData = Json.DeserializeJson(jsonData, type);

                    // zpracování dat na main UI threadu
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onSignalRTrafficAnalysisDataReceived(vehData);
                        }
                    });
                } catch (Exception e) {
                    // A payload that fails here is logged and dropped, and the map stays as it
                    // was.
                    Log.e("ERROR", e.getMessage());
                }
            }
        });

        if (collectionData != null) {
            srRegisterVehicle(collectionData);
        }
    }


    private void srRegisterVehicle(CollectionData collectionData) {
        // With no vehicles no registration call is made, so earlier vehicle subscriptions are not
        // touched here.
        if(collectionData.getVehicles().size() > 0) {
            List<Integer> vehicleIds = new ArrayList<>();

            for(CollectionData.Vehicle vehicle : collectionData.getVehicles()) {
                vehicleIds.add(vehicle.getVehicleId());
            }

            srRegisterVehicle(vehicleIds);
        }
    }

    private void srRegisterVehicle(List<Integer> vehicleIds) {
        // The cast holds because every caller passes an ArrayList.
        taSignalRHubProxy.registerVehicles((ArrayList<Integer>)vehicleIds);
    }

    private void srClearTAVehicles() {
        // Registering an empty id list clears the vehicle subscriptions. It is skipped while
        // getHubProxy returns null.
        if(taSignalRHubProxy.getHubProxy() != null){
            srRegisterVehicle(new ArrayList<Integer>());
        }
    }

    private void srClearCollections() {
        if(tcSignalRHubProxy.getHubProxy() != null) {
            // Registering an empty id list clears the collection subscription. It is skipped while
            // getHubProxy returns null.
            tcSignalRHubProxy.registerCollections(new ArrayList<Integer>());
        }
    }

    private void initTrashCollectionSignalR() {
        tcSignalRHubProxy = new TCSignalRHubProxy();

        //pridání proxy k instanci signalR
        signalR.addHubProxy(tcSignalRHubProxy);
        //nastavení náchytu dat
        tcSignalRHubProxy.setOnDataListener(new ISignalRDataListener<String>() {
            @Override
            public void onData(final String jsonData) {
                // Unlike the vehicle listener, this one parses the JSON inside the UI-thread
                // runnable, with no catch around it.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Type type = new TypeToken<ArrayList<SrContainerGroupInfoHolder>>() {}.getType();
                        ArrayList<SrContainerGroupInfoHolder> tcData = Json.DeserializeJson(jsonData, type);

                        onSignalRTrashCollectionDataReceived(tcData);
                    }
                });
            }
        });

        if(collectionData != null) {
            srRegisterCollection(collectionData);
        }
    }

    private void srRegisterCollection(CollectionData collectionData) {
        // Only the id of the collection currently loaded is sent.
        List<Integer> collectionIds = new ArrayList<>();
        collectionIds.add(collectionData.getCollectionId());

        tcSignalRHubProxy.registerCollections((ArrayList<Integer>)collectionIds);
    }

    private void disconnectSignalR() {
        // Subscriptions are cleared before disconnect, while the hub proxies can still send.
        srClearCollections();
        srClearTAVehicles();

        signalR.disconnect();
    }


    private boolean isNowInWatchFromToRange() {
        DateTime now = DateTime.now();

        return this.collectionData.getWatchFrom().getMillis() <= now.getMillis()
                && this.collectionData.getWatchTo().getMillis() >= now.getMillis();
    }


    public static Fragment newInstance(Bundle args) {
        // The arguments are stored on the fragment; onCreateView does not read them.
        Fragment retVal = new MapFragment();
        retVal.setArguments(args);
        return retVal;
    }
}
