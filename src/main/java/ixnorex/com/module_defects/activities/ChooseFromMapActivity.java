/*
 * Lets the user pick one position from a list on an osmdroid map and returns that choice through a
 * sticky EventBus event. The positions arrive in a sticky ChooseFromMapStickyEvent, or after a
 * recreation from the retained instance. initMarkers then turns each one into a clickable marker
 * and records which position each marker stands for. Clicking a marker highlights it and enables
 * OK, and OK posts a ChosenFromMapStickyEvent and finishes. Between onStart and onStop the
 * activity is registered on the bus and bound to LocationService, which feeds the accuracy overlay
 * and the centring of the map.
 */
package ixnorex.com.module_defects.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;

import ixnorex.com.core.common.MyTileSourceFactory;
import ixnorex.com.core.controls.MapAccuracyOverlay;
import ixnorex.com.core.controls.MapDigitalZoom;
import ixnorex.com.core.eventBusEvents.LocationChangedEvent;
import ixnorex.com.core.helpers.Storage.StorageHelper;
import ixnorex.com.core.interfaces.IDestroyListener;
import ixnorex.com.core.services.LocationService;
import ixnorex.com.module_defects.R;
import ixnorex.com.module_defects.eventBusEvents.ChooseFromMapStickyEvent;
import ixnorex.com.module_defects.eventBusEvents.ChosenFromMapStickyEvent;
import ixnorex.com.module_defects.interfaces.IMapPosition;
import ixnorex.com.module_defects.models.passport_containers.PassportContainerModel;

public class ChooseFromMapActivity extends AppCompatActivity {

    private MapView mMapView;
    private Toolbar toolbar;

    /**
     * Links each marker added to the overlays back to its position. It stays null until
     * initMarkers runs, and each initMarkers call replaces it with a new map.
     */
    private Map<Marker, IMapPosition> markersToCollectionPlaceMap;

    private ImageView centerMapImageView;
    private Button okButton;
    private Button cancelButton;

    /**
     * Stays null until the location service first connects, and onLocationChanged ignores events
     * until then.
     */
    private MapAccuracyOverlay mapAccuracyOverlay;

    /**
     * Set only in onMarkerClicked, which is also the only place that enables OK, so OK never posts
     * before a marker has been chosen.
     */
    private IMapPosition selectedCollectionPlace;
    /**
     * Handed to the next instance through onRetainCustomNonConfigurationInstance, so the markers
     * can be rebuilt without the consumed sticky event.
     */
    private List<IMapPosition> mapPositions;
    /**
     * Non-null only between onServiceConnected and onServiceDisconnected, so every use checks it
     * for null.
     */
    private LocationService locationService;
    private ServiceConnection locationServiceConnection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.def_activity_choose_collection_plcae_from_map);

        // Asks for location and storage permissions with request code 1, the code
        // onRequestPermissionsResult switches on.
        requestPermission();

        initViewVariables();
        // OK starts disabled and is enabled by the first marker click.
        okButton.setEnabled(false);

        initToolbar();
        // Needs mMapView from initViewVariables. Its centerMap call runs before the service is
        // bound, so the map starts at the stored coordinates.
        initMap();
        addEventHandlers();

        // After a recreation, e.g. a rotation, the sticky event is gone; the positions come from
        // the previous instance.
        mapPositions = (List<IMapPosition>) getLastCustomNonConfigurationInstance();
        if (mapPositions != null)
            initMarkers();

        // The connection object must exist before onStart passes it to bindService.
        initServicesConnections();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return mapPositions;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering delivers any pending ChooseFromMapStickyEvent, which builds the markers.
        EventBus.getDefault().register(this);
        // Binds again on every start, and onStop unbinds the same connection object.
        bindService(new Intent(this, LocationService.class), locationServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStop(){
        super.onStop();
        EventBus.getDefault().unregister(this);
        unbindService(locationServiceConnection);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0) {
                }
            break;
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationChanged(LocationChangedEvent event) {
        // Location events that arrive before the overlay exists are dropped, and the overlay picks
        // up the service's current fix when it is created.
        if (event.getLocation() != null && mapAccuracyOverlay != null) {
            Log.e("LOC","location changed");
            mapAccuracyOverlay.setLocation(event.getLocation());
            mMapView.invalidate();
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onChooseCollectionPlaceFromMapStickyEvent(ChooseFromMapStickyEvent stickyEvent) {
        // Removing the sticky event consumes it once. A re-registration in a later onStart then
        // does not deliver it again and add a second set of markers.
        EventBus.getDefault().removeStickyEvent(stickyEvent);

        mapPositions = stickyEvent.getCollectionPlaceItems();

        initMarkers();
    }

    private void centerMap() {

        // Starts from the last latitude and longitude kept through StorageHelper, with fixed
        // fallback values passed to get.
        GeoPoint geoPoint = new GeoPoint(
                StorageHelper.LastLatitude.get(ChooseFromMapActivity.this, 50.127518f),
                StorageHelper.LastLongitude.get(ChooseFromMapActivity.this, 14.437431f));

        // A live fix from the bound service replaces the stored position, and without one the
        // stored position is used.
        if (locationService != null) {

            Location location = locationService.getLocation();

            if (location != null) {
                geoPoint = new GeoPoint(
                        location.getLatitude(),
                        location.getLongitude());
            }
        }
        mMapView.getController().animateTo(geoPoint);

    }

    private void requestPermission() {
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{
                            android.Manifest.permission.ACCESS_FINE_LOCATION,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            android.Manifest.permission.ACCESS_COARSE_LOCATION},
                    1);
        }
    }


    private void onMarkerClicked(Marker marker) {

        // Resets every marker to its faded icon first, so only the clicked marker is drawn as
        // selected.
        setAllMarkersDefaultIcon();

        selectedCollectionPlace = markersToCollectionPlaceMap.get(marker);
        marker.setIcon(getMarkerIcon(selectedCollectionPlace, true));
        // Removing the marker and adding it again moves it to the end of the overlay list.
        // osmdroid draws overlays in list order, so the selected marker is drawn on top of the
        // others.
        mMapView.getOverlays().remove(marker);
        mMapView.getOverlays().add(marker);

        mMapView.invalidate();

        okButton.setEnabled(true);
    }

    private void setAllMarkersDefaultIcon() {
        for (Map.Entry<Marker, IMapPosition> mapEntry : markersToCollectionPlaceMap.entrySet()) {
            mapEntry.getKey().setIcon(getMarkerIcon(mapEntry.getValue()));
        }
    }

    private void onOkButtonClicked() {

        // The position chosen by the last marker click is carried back to whoever consumes the
        // sticky event.
        ChosenFromMapStickyEvent stickyEvent = new ChosenFromMapStickyEvent(selectedCollectionPlace);
        EventBus.getDefault().postSticky(stickyEvent);

        finish();
    }

    private void initMarkers() {

        markersToCollectionPlaceMap = new HashMap<>();

        for (IMapPosition item : mapPositions) {
            Marker startMarker = createMarker(item);

            // Returning true consumes the click, so osmdroid does not run its default marker
            // handling.
            startMarker.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker, MapView mapView) {
                    onMarkerClicked(marker);
                    return true;
                }
            });
            mMapView.getOverlays().add(startMarker);
            // Uses the same marker instance that was added to the overlays, so the lookup in
            // onMarkerClicked finds it.
            markersToCollectionPlaceMap.put(startMarker, item);
        }
        mMapView.invalidate();
    }

    private Marker createMarker(IMapPosition mapPositionItem) {
        Marker marker = new Marker(mMapView);
        marker.setIcon(getMarkerIcon(mapPositionItem));
        // Anchoring at bottom-centre puts the bottom edge of the icon on the coordinate.
        marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
        // With no info window, a click only triggers the listener set in initMarkers.
        marker.setInfoWindow(null);
        marker.setPosition(new GeoPoint(mapPositionItem.getLatitude(), mapPositionItem.getLongitude()));
        return marker;
    }

    private Drawable getMarkerIcon(IMapPosition mapPositionItem){
        return getMarkerIcon(mapPositionItem, false);
    }

    /**
     * A PassportContainerModel with a reported defect gets the defect icon, and every other
     * position gets the dark icon. selected picks the full icon over the faded one, so a selected
     * defect container gets marker_existing_defect and an unselected plain position gets
     * marker_dark_faded.
     */
    private Drawable getMarkerIcon(IMapPosition mapPositionItem, boolean selected){

        if(mapPositionItem instanceof PassportContainerModel){
            PassportContainerModel passportContainerModel = (PassportContainerModel) mapPositionItem;
            if(passportContainerModel.getHasDefectReported())
                return ContextCompat.getDrawable(getActivity(), selected ? R.drawable.marker_existing_defect : R.drawable.marker_existing_defect_faded);
            else
                return ContextCompat.getDrawable(getActivity(), selected ? R.drawable.marker_dark : R.drawable.marker_dark_faded);
        }
        else {
            return ContextCompat.getDrawable(getActivity(), selected ? R.drawable.marker_dark : R.drawable.marker_dark_faded);
        }
    }

    private void initMap() {

        // Sets the user agent osmdroid sends with its tile download requests.
        Configuration.getInstance().setUserAgentValue("com.ixnorex.trash_collection");
        final OnlineTileSourceBase TILE_SOURCE = MyTileSourceFactory.MAPY_CZ;

        mMapView.setTileSource(TILE_SOURCE);
        mMapView.getController().setZoom(16);
        mMapView.setTilesScaledToDpi(true);

        mMapView.setBuiltInZoomControls(false);
        mMapView.setMultiTouchControls(true);
        mMapView.setFlingEnabled(true);
        // Switches the map view to a software layer.
        mMapView.setLayerType(mMapView.LAYER_TYPE_SOFTWARE, null);
        // Applies MapDigitalZoom with the same tile source the map uses.
        new MapDigitalZoom().implementDigitalZoom(mMapView,TILE_SOURCE);
        centerMap();
        // This overrides the earlier zoom of 16, so the map opens at level 17.
        mMapView.getController().setZoom(17);
    }

    private void initMapAccuracyOverlay() {

        // Adds the overlay on top of any markers already on the map.
        mapAccuracyOverlay = new MapAccuracyOverlay(mMapView); ;
        mMapView.getOverlays().add(mapAccuracyOverlay);

        if (locationService != null && locationService.getLocation() != null) {
            mapAccuracyOverlay.setLocation(locationService.getLocation());
        }
    }

    private void initServicesConnections(){
        locationServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                LocationService.MyBinder binder = (LocationService.MyBinder) service;
                locationService = binder.getService();
                // When the service is destroyed, the GPS location kept on DefectsActivity is
                // cleared.
                locationService.setOnDestroyListener(new IDestroyListener() {
                    @Override
                    public void onDestroy() {
                        DefectsActivity.Companion.setGpsLocation(null);
                    }
                });
                // onStart binds again after every stop, and this guard keeps a reconnection from
                // adding a second overlay.
                if (mapAccuracyOverlay == null)
                    initMapAccuracyOverlay();
                locationService.getLocation();
                // Centres again now that the live location is available.
                centerMap();
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                // Clearing the reference makes centerMap fall back to the stored coordinates.
                locationService = null;
            }
        };
    }

    private Activity getActivity(){
        return this;
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Vložit z mapy");
            toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        }

    }

    private void addEventHandlers(){

        centerMapImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                centerMap();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOkButtonClicked();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel clears the manually entered location on DefectsActivity before closing,
                // unlike the toolbar's home item, which only finishes.
                DefectsActivity.Companion.setManualyEnteredLocation(null);
                finish();
            }
        });
    }

    private void initViewVariables(){
        toolbar = findViewById(R.id.toolbar);
        mMapView = findViewById(R.id.map);
        centerMapImageView = findViewById(R.id.centerMapImageView);
        okButton = findViewById(R.id.OkButton);
        cancelButton = findViewById(R.id.CancelButton);
    }
}
