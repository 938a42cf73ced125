/*
 * Lets the user pick a position by tapping an osmdroid map and hands it to other screens through
 * the shared manualyEnteredLocation on DefectsActivity's companion, plus the stored last latitude
 * and longitude. onCreate binds the views first, then sets up the toolbar, map, marker, click
 * handlers and the service connection. onStart registers with EventBus and binds LocationService;
 * onStop undoes both. The bound service feeds the accuracy overlay and centering. EventBus
 * delivers location updates, search result taps and a sticky event that switches the bottom row
 * from OK/Cancel to the send panel. The screen closes with OK (posts
 * ManualLocationSetStickyEvent), send (posts SaveDefectStickyEvent), Cancel or the up arrow.
 */
package ixnorex.com.module_defects.activities;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.api.IMapController;
import org.osmdroid.config.Configuration;
import org.osmdroid.events.MapEventsReceiver;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.MapEventsOverlay;
import org.osmdroid.views.overlay.Marker;

import ixnorex.com.core.common.MyTileSourceFactory;
import ixnorex.com.core.controls.MapAccuracyOverlay;
import ixnorex.com.core.controls.MapDigitalZoom;
import ixnorex.com.core.eventBusEvents.LocationChangedEvent;
import ixnorex.com.core.eventBusEvents.SearchAddressClickEvent;
import ixnorex.com.core.helpers.Storage.StorageHelper;
import ixnorex.com.core.services.LocationService;
import ixnorex.com.module_defects.R;
import ixnorex.com.module_defects.business.SetLocationMapSearchController;
import ixnorex.com.module_defects.eventBusEvents.ManualLocationSetStickyEvent;
import ixnorex.com.module_defects.eventBusEvents.SaveDefectStickyEvent;
import ixnorex.com.module_defects.eventBusEvents.SetLocationAndSaveDefectStickyEvent;

public class SetLocationActivity extends AppCompatActivity {

    //map related stuff
    private MapView mMapView;
    private ImageView centerMapImageView;
    /**
     * Stays null until the location service first connects, so onLocationChanged must check it
     * before use.
     */
    private MapAccuracyOverlay mapAccuracyOverlay;

    /**
     * Null before onServiceConnected and again after onServiceDisconnected; centerMap and
     * initMapAccuracyOverlay both guard against that.
     */
    private LocationService locationService;
    /**
     * Created in onCreate, then bound in every onStart and unbound in every onStop, so it must
     * exist before the first onStart.
     */
    private ServiceConnection locationServiceConnection;

    /**
     * One marker is reused for every tap; it joins the overlays once and is then only moved.
     */
    private Marker manualPositionMarker;

    private Button okButton;
    private Button cancelButton;
    private Button sendButton;
    /**
     * Visible only while no manual location has been chosen; showHideSendButtonAndLowGpsSignalText
     * toggles it.
     */
    private LinearLayout sendDefectNoGpsSignalChooseFromMapLinearLayout;
    /**
     * Either this send panel or the OK/Cancel row is shown, never both after the sticky event
     * arrives.
     */
    private LinearLayout sendingDefectLinearLayout;
    private LinearLayout okCancelButtonsLayout;

    private Toolbar toolbar;
    /**
     * Built when the options menu is inflated, after onCreate has finished.
     */
    private SetLocationMapSearchController chooseFromMapMenuSearchController;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.def_activity_set_location);

        // The permission dialog is asynchronous, so the rest of onCreate runs before the user
        // answers.
        requestPermission();
        initViewVariables();

        // OK and send stay disabled until a point exists; if a previous location is stored,
        // initManualPositionMarker re-enables them a few lines later.
        okButton.setEnabled(false);
        okButton.setText("Zvolte polohu v \n map\u011b.");
        sendButton.setEnabled(false);
        sendingDefectLinearLayout.setVisibility(View.GONE);

        initToolbar();
        initMap();
        // Needs mMapView from initViewVariables and the buttons, because restoring a saved point
        // calls setManualPositionMarker.
        initManualPositionMarker();
        addEventHandlers();
        // Must run here because onStart, which follows onCreate, passes locationServiceConnection
        // to bindService.
        initServicesConnections();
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
        // A SetLocationAndSaveDefectStickyEvent posted before this activity started is delivered
        // on this registration.
        EventBus.getDefault().register(this);
        // BIND_AUTO_CREATE creates the service if needed; the connection callback arrives later,
        // so locationService is still null during onCreate.
        bindService(new Intent(this, LocationService.class), locationServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        unbindService(locationServiceConnection);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0) {
                }
                return;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow closes the screen but keeps manualyEnteredLocation, unlike Cancel,
            // which clears it.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_defects_set_location, menu);

        chooseFromMapMenuSearchController = new SetLocationMapSearchController(menu, getSupportActionBar(), this);

        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationChanged(LocationChangedEvent event) {
        // Updates that arrive before the service has connected are dropped because the overlay
        // does not exist yet.
        if (event.getLocation() != null && mapAccuracyOverlay != null) {
            Log.e("LOC", "location changed");
            mapAccuracyOverlay.setLocation(event.getLocation());
            mMapView.invalidate();
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSetLocationAndSaveDefectStickyEvent(SetLocationAndSaveDefectStickyEvent event) {
        // Removing the sticky event keeps it from being redelivered on the next onStart, for
        // example after the app returns from the background.
        EventBus.getDefault().removeStickyEvent(event);
        showSendButtonAndHideOkAndCancel();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchAddressClickEvent(SearchAddressClickEvent event) {
        // Search results always zoom to level 17; a null point is ignored by centerMap.
        centerMap(event.getGeoPoint(), 17);
    }

    // private methods
    private void centerMap() {
        //ziska posledni ulozenou polohu
        GeoPoint defaultLocation = new GeoPoint(
                StorageHelper.LastLatitude.get(this, 50.127518f),
                StorageHelper.LastLongitude.get(this, 14.437431f));

        // The position is chosen in order: the service's location, then the last GPS fix if both
        // location permissions are granted, then the stored last coordinates, which fall back to
        // fixed defaults when nothing has been saved.
        Location location = locationService != null ? locationService.getLocation() : null;
        if (location == null) {
            LocationManager locManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            // getLastKnownLocation can also return null, so the stored coordinates may still be
            // used.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                location = locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
        }

        //bez zname lokace se pouzije ulozena poloha
        GeoPoint currentLocation = location != null ? new GeoPoint(location.getLatitude(), location.getLongitude()) : defaultLocation;

        // Only pans; the current zoom level is kept.
        IMapController mapController = mMapView.getController();
        mapController.animateTo(currentLocation);
    }

    private void centerMap(IGeoPoint geoPoint, int zoom) {
        if (geoPoint == null) {
            return;
        }

        IMapController mapController = mMapView.getController();
        // A negative zoom, e.g. centerMap(p, -1), pans without changing the zoom.
        if (zoom >= 0) {
            mapController.setZoom(zoom);
        }

        mapController.animateTo(geoPoint);
    }

    private void requestPermission() {
        // If any one of the three permissions is missing, all three are requested together with
        // request code 1, the code onRequestPermissionsResult switches on.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION},
                    1);
        }
    }

    private void setManualPositionMarker() {
        // Does nothing when no location has been chosen yet.
        if (DefectsActivity.Companion.getManualyEnteredLocation() != null) {
            setManualPositionMarker(DefectsActivity.Companion.getManualyEnteredLocation());
        }
    }

    private void setManualPositionMarker(GeoPoint point) {
        // The contains check keeps repeated taps from stacking the same marker in the overlay
        // list.
        if (!mMapView.getOverlayManager().contains(manualPositionMarker)) {
            mMapView.getOverlays().add(manualPositionMarker);
        }
        manualPositionMarker.setPosition(point);
        mMapView.invalidate();
        // Writing the shared value lets other screens read the chosen point; Cancel resets it to
        // null.
        DefectsActivity.Companion.setManualyEnteredLocation(point);

        if (DefectsActivity.Companion.getManualyEnteredLocation() != null) {
            // Saved as floats; centerMap later reads them back as its fallback position.
            StorageHelper.LastLatitude.save(SetLocationActivity.this, (float) DefectsActivity.Companion.getManualyEnteredLocation().getLatitude());
            StorageHelper.LastLongitude.save(SetLocationActivity.this, (float) DefectsActivity.Companion.getManualyEnteredLocation().getLongitude());
        }
        okButton.setEnabled(true);
        okButton.setText("OK");
        sendButton.setEnabled(true);
        // With a location now set, this hides the no-signal text and shows the send button.
        showHideSendButtonAndLowGpsSignalText();
    }

    private void showSendButtonAndHideOkAndCancel() {
        sendingDefectLinearLayout.setVisibility(View.VISIBLE);
        // Hiding OK/Cancel leaves send as the only way to confirm in this mode.
        okCancelButtonsLayout.setVisibility(View.GONE);

        showHideSendButtonAndLowGpsSignalText();
    }

    private void showHideSendButtonAndLowGpsSignalText() {
        // Both visibilities depend on the same shared value, so exactly one of the two views is
        // shown.
        sendDefectNoGpsSignalChooseFromMapLinearLayout.setVisibility(DefectsActivity.Companion.getManualyEnteredLocation() == null ? View.VISIBLE : View.GONE);
        sendButton.setVisibility(DefectsActivity.Companion.getManualyEnteredLocation() != null ? View.VISIBLE : View.GONE);
    }

    private void onSendClicked() {
        // Posted sticky so a subscriber that registers after this activity finishes still receives
        // it.
        EventBus.getDefault().postSticky(new SaveDefectStickyEvent());
        finish();
    }

    //INIT METHODS
    private void initMap() {
        // osmdroid sends this value as the HTTP user agent when it downloads tiles.
        Configuration.getInstance().setUserAgentValue("com.ixnorex.trash_collection");

        OnlineTileSourceBase mytilesource = MyTileSourceFactory.MAPY_CZ;
        mMapView.setTileSource(mytilesource);

        // This level is replaced by 17 in both branches below.
        mMapView.getController().setZoom(16);
        mMapView.setTilesScaledToDpi(true);
        mMapView.setBuiltInZoomControls(false); //zoom bar with +  a - buttons
        mMapView.setMultiTouchControls(true); //multi touch multi finger zoom
        mMapView.setFlingEnabled(true);
        mMapView.setLayerType(View.LAYER_TYPE_SOFTWARE, null); //software rendering layer

        MapDigitalZoom digitalZoom = new MapDigitalZoom();
        // Passes the map and its tile source to MapDigitalZoom.
        digitalZoom.implementDigitalZoom(mMapView, mytilesource);

        // A previous manual choice wins. Otherwise centerMap runs before the service can connect,
        // so it uses the GPS last fix or the stored coordinates.
        if (DefectsActivity.Companion.getManualyEnteredLocation() != null) {
            mMapView.getController().setZoom(17);
            mMapView.getController().animateTo(new GeoPoint(DefectsActivity.Companion.getManualyEnteredLocation().getLatitude(),
                    DefectsActivity.Companion.getManualyEnteredLocation().getLongitude()));
        } else {
            mMapView.getController().setZoom(17);
            centerMap();
        }

        initMapClickHandler();
    }

    private void initManualPositionMarker() {
        manualPositionMarker = new Marker(mMapView);

        Drawable markerPoint = ContextCompat.getDrawable(getActivity(), R.drawable.marker_selected);
        manualPositionMarker.setIcon(markerPoint);
        manualPositionMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
        // With no info window, tapping the marker opens no popup.
        manualPositionMarker.setInfoWindow(null);

        if (DefectsActivity.Companion.getManualyEnteredLocation() != null) {
            // Restoring the old point also enables the buttons and stores its coordinates again.
            setManualPositionMarker();
        }
    }

    private void initMapAccuracyOverlay() {
        // Created lazily from onServiceConnected, so the location service is normally already
        // available here.
        mapAccuracyOverlay = new MapAccuracyOverlay(mMapView);
        mMapView.getOverlays().add(mapAccuracyOverlay);

        if (locationService != null && locationService.getLocation() != null) {
            mapAccuracyOverlay.setLocation(locationService.getLocation());
        }
    }

    private void initMapClickHandler() {
        MapEventsReceiver mapEventsReceiver = new MapEventsReceiver() {
            @Override
            public boolean singleTapConfirmedHelper(GeoPoint p) {
                // Each single tap moves the marker and updates the shared location; a long press
                // returns false and is left to other handlers.
                setManualPositionMarker(p);
                return true;
            }

            @Override
            public boolean longPressHelper(GeoPoint p) {
                return false;
            }
        };

        MapEventsOverlay OverlayEvents = new MapEventsOverlay(getBaseContext(), mapEventsReceiver);
        mMapView.getOverlays().add(OverlayEvents);
    }

    private void initServicesConnections() {
        locationServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                // The cast assumes the binder comes from LocationService.
                LocationService.MyBinder binder = (LocationService.MyBinder) service;
                locationService = binder.getService();

                // The null check stops a second overlay from being added when the service rebinds
                // after each onStart.
                if (mapAccuracyOverlay == null) {
                    initMapAccuracyOverlay();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                // Only the reference is cleared; the overlay keeps showing its last location.
                locationService = null;
            }
        };
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar can return null, so the toolbar is styled only when it exists.
        if (actionBar != null) {
            actionBar.setTitle("Up\u0159esn\u011bn\u00ed polohy");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.icon_arrow_left_white);
            toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        }
    }

    private void addEventHandlers() {
        centerMapImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                centerMap();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish runs first, but the event is sticky, so it is retained for any subscriber
                // that registers afterwards.
                finish();
                EventBus.getDefault().postSticky(new ManualLocationSetStickyEvent());
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the shared location tells other screens that no manual position was
                // chosen.
                DefectsActivity.Companion.setManualyEnteredLocation(null);
                finish();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSendClicked();
            }
        });
    }

    private void initViewVariables() {
        toolbar = findViewById(R.id.toolbar);
        mMapView = findViewById(R.id.map);
        centerMapImageView = findViewById(R.id.centerMapImageView);

        okButton = findViewById(R.id.OkButton);
        cancelButton = findViewById(R.id.CancelButton);
        sendButton = findViewById(R.id.sendButton);
        sendDefectNoGpsSignalChooseFromMapLinearLayout = findViewById(R.id.sendDefectNoGpsSignalChooseFromMapLinearLayout);
        sendingDefectLinearLayout = findViewById(R.id.sendingDefectLinearLayout);
        okCancelButtonsLayout = findViewById(R.id.okCancelButtonsLayout);
    }

    /**
     * Supplies the Activity as a Context, as used when loading the marker drawable.
     */
    private Activity getActivity() {
        return this;
    }
}
