/*
 * Shows the GPS tracks of selected vehicles on an osmdroid map for a chosen time range, and lets
 * the user step through all their positions on one shared seek bar. A timer and swipe-to-refresh
 * reload the vehicle table from the web service. Ticking a vehicle loads its positions for
 * selectedDateRange, and addVehiclesOnMap turns each track into a coloured polyline, an
 * end-position window and seek-bar data. While the online checkbox is ticked, pushed positions
 * from the hub proxy are appended in onSignalRData. Four inner controllers (seek bar, floating
 * menu, search panel, interval chooser) share vehicleData, selectedDateRange and
 * vehiclesTableAdapter with the activity. Timer and push callbacks post their map and table work
 * back with runOnUiThread.
 */
package ixnorex.com.module_traffic_analysis.activities;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.clans.fab.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.DateTime;
import org.joda.time.Seconds;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.api.IMapController;
import org.osmdroid.config.Configuration;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polyline;

import ixnorex.com.core.adapters.SearchRecyclerViewAdapter;
import ixnorex.com.core.auth.ContextAuthHelper;
import ixnorex.com.core.common.ColorMatrixes;
import ixnorex.com.core.common.MyTileSourceFactory;
import ixnorex.com.core.constants.Formats;
import ixnorex.com.core.controls.LinearLayoutMaxHeight;
import ixnorex.com.core.controls.MapAccuracyOverlay;
import ixnorex.com.core.controls.MapDigitalZoom;
import ixnorex.com.core.helpers.BaseFunctions;
import ixnorex.com.core.helpers.DateTimeUtils;
import ixnorex.com.core.helpers.GeoCoderHelper;
import ixnorex.com.core.helpers.GlobalVariables;
import ixnorex.com.core.helpers.Json;
import ixnorex.com.core.interfaces.IClickListener;
import ixnorex.com.core.interfaces.ISignalRDataListener;
import ixnorex.com.core.models.SearchItem;
import ixnorex.com.core.webService.SignalROfService;
import ixnorex.com.core_traffic_analysis.controls.EndPositionInfoWindow;
import ixnorex.com.core_traffic_analysis.controls.PositionInfoWindow;
import ixnorex.com.core_traffic_analysis.models.TAVehicleData;
import ixnorex.com.core_traffic_analysis.models.TAVehicleGPS;
import ixnorex.com.core_traffic_analysis.webService.TASignalRHubProxy;
import ixnorex.com.module_traffic_analysis.R;
import ixnorex.com.module_traffic_analysis.adapters.DateSelectorAdapter;
import ixnorex.com.module_traffic_analysis.adapters.VehiclesRecyclerViewAdapter;
import ixnorex.com.module_traffic_analysis.constants.Parameters;
import ixnorex.com.module_traffic_analysis.interfaces.ISeekBarChangeLister;
import ixnorex.com.module_traffic_analysis.models.DateRange;
import ixnorex.com.module_traffic_analysis.models.VehicleTable;
import ixnorex.com.module_traffic_analysis.webService.WebService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TrafficAnalysisActivity extends AppCompatActivity {
    public String TAG = getClass().getName();
    SwipeRefreshLayout swipeRefreshLayout;
    VehiclesRecyclerViewAdapter vehiclesTableAdapter;
    private ImageButton FollowMeButton;
    private RecyclerView TableVehiclesRecyclerView;
    private LinearLayout VehiclesTableLinearLayout;
    private CoordinatorLayout CoordinatorLayout;
    private MapView mMapView;
    private ImageView OpenCloseArrowImage;
    /**
     * Palette filled by initColors. getColor hands out colors[colorIndex] and then advances
     * colorIndex, wrapping it to 0 after the last entry.
     */
    private ArrayList<Integer> colors = new ArrayList<>();
    private int colorIndex = 0;
    private LinearLayout SeekBarsLinearLayout;
    private TextView SeekBarCurrentDateTextView;
    private MenuItem searchMenuItem;
    private Spinner DateSelectorSpinner;
    private DateSelectorAdapter dateSelectorAdapter;
    /**
     * Reassigned to the newest activity on every onCreate.
     */
    public static TrafficAnalysisActivity instance;
    /**
     * Range used by every web-service load and by the seek-bar labels. It starts as the first
     * spinner entry and changes in datePeriodChanged or TopIntervalController.ok.
     */
    private DateRange selectedDateRange;
    private MapAccuracyOverlay mapAccuracyOverlay;
    private Location currentLocation;
    private LocationManager locationManager;
    private LocationListener locationListener;
    private SeekBarController seekBarController;
    private FabMenuController fabMenuController;
    private TopSearchController topSearchController;
    private TopIntervalController topIntervalController;
    private Toolbar toolbar;

    /**
     * Vehicles currently drawn on the map, each carrying its polyline, info windows and navigation
     * marker. addVehiclesOnMap appends to it. removeVehicle and removeAllVehiclesFromMap drop
     * entries only after their overlays are taken off the map.
     */
    ArrayList<TAVehicleData> vehicleData = new ArrayList<>();
    private SignalROfService signalR;
    private TASignalRHubProxy taSignalRHubProxy;
    /**
     * Both timers are created in initTimers from onResume and cancelled in onPause, so they run
     * only while the activity is in the foreground.
     */
    private Timer vehiclesTableLoadDataFromWsTimer;
    private Timer vehiclesTableRefreshPrintTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.ta_activity_traffic_analysis);

        //disable sleep
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //keyboard hide when call onCreate
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // The init steps run in dependency order. Views come first because every later step looks
        // up widgets in them. The listener is created before the location manager that registers
        // it. The vehicles adapter exists before wsLoadVehiclesTableData, whose callback fills it.
        initViewVariables();
        initToolbar();
        initLocationListener();
        initLocationManager();
        initMap();
        initVehiclesRecyclerView();
        // Runs after initToolbar has already filled DateSelectorSpinner through
        // initToolbarDatePicker. This call sets a new dateSelectorAdapter with the same seven
        // entries and resets selectedDateRange to its first entry.
        initDateSelectorSpinner();
        setVehiclesTableVisibility(true);
        addEventHandlers();
        // The request is only enqueued here, so the palette and controllers below are created
        // before the response reaches VehicleTableCallback.
        wsLoadVehiclesTableData();
        initColors();
        // The seek bar stays hidden until addVehicleOnMap adds the first vehicle to it.
        hideSeekBarLayout();
        initSeekBarController();
        // Each controller gets CoordinatorLayout as its root view and looks up its own widgets
        // inside it.
        fabMenuController = new FabMenuController(CoordinatorLayout);
        topIntervalController = new TopIntervalController(this, CoordinatorLayout);
        topSearchController = new TopSearchController(this, CoordinatorLayout);

        // Comes last because registerSignalRVehicles inside it uses vehiclesTableAdapter and
        // seekBarController. It registers nothing while getSelectedVehicleIds returns an empty
        // list.
        initSignalR();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Request code 1 is the one centerMap uses when it asks for the location permissions.
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press only closes an open vehicle table. The activity handles back
        // normally only once the table is hidden.
        if(isVehiclesTabVisible()){
            setVehiclesTableVisibility(false);
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.traffic_analysis, menu);
        // Expanding the search item swaps the toolbar's custom date spinner for the search results
        // panel, and collapsing it swaps them back.
        searchMenuItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // Without an unlimited max width the expanded SearchView would not stretch across the
        // toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);


        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                //disable show ActionBar Custom when item expand
                setActionBarShowCustomEnabled(false);
                topSearchController.show();
                return true; // Return true to expand action view
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                //enable show ActionBar Custom when item collapse
                setActionBarShowCustomEnabled(true);
                topSearchController.hide();
                return true; // Return true to collapse action view
            }
        });
        // A one-element array lets the anonymous listener replace its pending Timer. Each
        // keystroke cancels the previous Timer, so the address lookup runs only after typing
        // pauses for 1000 ms.
        Timer[] searchTimer = new Timer[1];
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves the submit to the SearchView's default handling after the
                // keyboard is hidden.
                BaseFunctions.HideKeyboard(getActivity());
                return false;
            }

            @Override
            public boolean onQueryTextChange(final String newText) {
                //search vehicles; longer queries also search addresses after a delay
                topSearchController.search(newText);

                // An emptied query also drops the address rows from the previous lookup.
                if(TextUtils.isEmpty(newText)){
                    topSearchController.clearAddressesFromSearch();
                }

                // Any lookup still waiting from an earlier keystroke is cancelled, so only the
                // latest text is ever looked up.
                if(searchTimer[0]!=null){
                    searchTimer[0].cancel();
                    searchTimer[0] = null;
                }

                // Only queries longer than three characters trigger an address lookup. For
                // example, "Main" schedules one and "Mai" does not, while vehicle matching above
                // runs for any text.
                if(newText != null && newText.length() > 3) {
                    searchTimer[0] = new Timer();
                    // Old address rows are removed right away, so they don't sit next to vehicle
                    // matches for the new text during the one-second wait.
                    topSearchController.clearAddressesFromSearch();
                    searchTimer[0].schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // This runs on the Timer's background thread; the search touches the
                            // adapter and starts the lookup task, so it runs on the UI thread.
                            getActivity().runOnUiThread(() -> topSearchController.searchAddress(newText));
                        }
                    }, 1000);
                }

                return false;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opening the search closes the interval chooser through cancel, which also puts the
        // spinner back on its first entry.
        if(item.getItemId() == R.id.action_search){
            //pokud je otevřený TopIntervalChooser, tak zavři
           if(topIntervalController.isActive()){
               topIntervalController.cancel();
           }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Updates were requested in initLocationManager only under this same permission check, so
        // removeUpdates is called only when they could have been registered.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationManager.removeUpdates(locationListener);
        }
        // Stops the periodic table reload and repaint, and unregisters all vehicles from the push
        // connection before disconnecting it.
        cancelTimers();
        disconnectSignalR();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-registers the location updates that onPause removed and refreshes currentLocation
        // from the providers.
        initLocationManager();
        // Each resume replaces the accuracy overlay with a new one, removing the previous instance
        // from the overlay list first.
        initMyLocationAccuracyOverlay();
        // New Timer objects are needed on every resume because a cancelled java.util.Timer cannot
        // schedule tasks again.
        initTimers();
        // Reloads the selected vehicles for the current range with replaceData false, covering the
        // time the activity was paused.
        refreshVehiclesOnMapFromWs(false);
        // disconnectSignalR registered an empty vehicle list on pause, so the selected vehicles
        // are registered again when online mode is on.
        if(fabMenuController.isOnline()) registerSignalRVehicles();
    }

    private void wsLoadVehiclesTableData() {
        // Fresh tokens are obtained first. The authorization header is then passed to the
        // getVehiclesData call from WebService.KA, whose result goes to VehicleTableCallback.
        new ContextAuthHelper(this).performActionWithFreshTokens((accessToken, accessTokenAuthorizationHeader, idToken, ex) ->
                WebService.KA(getContext()).getVehiclesData(accessTokenAuthorizationHeader).enqueue(new VehicleTableCallback(this)));
    }

    /**
     * Sends the vehicle ids as one JSON string together with the formatted range bounds. An
     * indefinite "Loading" snackbar is shown before the request and passed to VehicleDataCallback
     * along with replaceData and the ids.
     */
    private void wsLoadVehiclesData(ArrayList<Integer> selectedVehicleIds, String dateFrom, String dateTo, boolean replaceData) {
        String selectedVehicleIdsJson = Json.SerializeJson(selectedVehicleIds);
        Snackbar snackbar = Snackbar.make(CoordinatorLayout, "Loading", Snackbar.LENGTH_INDEFINITE);
        snackbar.show();
        new ContextAuthHelper(this).performActionWithFreshTokens((accessToken, accessTokenAuthorizationHeader, idToken, ex) ->
                WebService.KA(getContext()).getVehiclesOnlineData(accessTokenAuthorizationHeader, selectedVehicleIdsJson, dateFrom, dateTo).enqueue(new VehicleDataCallback(this, snackbar, replaceData, selectedVehicleIds)));
        }

    /**
     * Appends pushed positions to vehicles already in vehicleData; pushed vehicles that are not on
     * the map are ignored. Nothing is applied when the selected range reports isOnlineAllowed() as
     * false.
     */
    private void onSignalRData(ArrayList<TAVehicleData> vehicleData) {
        if(!selectedDateRange.isOnlineAllowed()) return;
        // Captured before any points are added. If the user was at the newest position, the seek
        // bar follows the new end afterwards; otherwise its progress stays where it was.
        boolean isSeekbarAtEnd = (seekBarController.SeekBar.getProgress() == seekBarController.SeekBar.getMax());

        for (TAVehicleData item: vehicleData) {
            TAVehicleData localVehicleData = TAVehicleData.getVehicleDataByVehicleId(this.vehicleData, item.getVehicleId());

            if(localVehicleData != null){

                //přidej data do vehicleData
                localVehicleData.getGPSData().addAll(item.getGPSData());

                // přidej data do existující polylinu
                ArrayList<GeoPoint> pts = localVehicleData.getPolyline().getPoints();
                for (TAVehicleGPS gps: item.getGPSData()) {
                    pts.add(gps.getGeoPoint());
                }
                localVehicleData.getPolyline().setPoints(pts);

                //aktualizuj/přendej endPositionInfoWindow
                if(localVehicleData.getEndPositionInfoWindow() != null){
                    // Moves the end window to the new last point and updates its date to that
                    // point's time.
                    localVehicleData.getEndPositionInfoWindow().setDate(localVehicleData.getGPSData().get(localVehicleData.getGPSData().size()-1).getDateTime());
                    localVehicleData.getEndPositionInfoWindow().show(pts.get(pts.size()-1));
                }

                //aktualizuj LastPositionString
                if(item.getGPSData().size()>0)
                {
                    // The table's last-online text is taken from the newest pushed point. It is
                    // set only when the push actually carried positions for this vehicle.
                    TAVehicleGPS lastItem = item.getGPSData().get(item.getGPSData().size()-1);
                    vehiclesTableAdapter.getVehicleTableByVehicleId(item.getVehicleId()).setLastOnlineDataDateString(lastItem.getDateString());
                    vehiclesTableAdapter.notifyDataSetChanged();
                }
                mMapView.invalidate();
            }
        }


        // Re-applies the range labels and rebuilds the merged, time-sorted point list, so the seek
        // bar's max grows by the number of pushed points.
        seekBarController.setDateRange(selectedDateRange);
        seekBarController.refreshGpsDataArray();

        // Example: with 100 points and progress 99 equal to max 99, five pushed points raise max
        // to 104. setProgress(104, true) then fires the listener, which moves the info window to
        // the newest point.
        if(isSeekbarAtEnd){
            seekBarController.setProgress(seekBarController.SeekBar.getMax(), true);
        }

    }

    /**
     * Rebuilds every polyline from its full GPS list, then refreshes end windows, table text and
     * the seek bar in the same way as onSignalRData. It does nothing while no vehicle is on the
     * map.
     */
    final void redrawVehiclesOnmap() {
        if(vehicleData.size() == 0){
            return;
        }

        boolean isSeekbarAtEnd = (seekBarController.SeekBar.getProgress() == seekBarController.SeekBar.getMax());

        for (TAVehicleData item: vehicleData) {
            if(item != null){
                //překresli body polylinu
                ArrayList<GeoPoint> pts = new ArrayList<>();
                for (TAVehicleGPS gps: item.getGPSData()) {
                    pts.add(gps.getGeoPoint());
                }
                item.getPolyline().setPoints(pts);

                //aktualizuj/přendej endPositionInfoWindow
                if(item.getEndPositionInfoWindow() != null && pts.size() > 0){
                    item.getEndPositionInfoWindow().setDate(item.getGPSData().get(item.getGPSData().size()-1).getDateTime());
                    item.getEndPositionInfoWindow().show(pts.get(pts.size()-1));
                }

                //aktualizuj LastPositionString
                if(item.getGPSData().size()>0)
                {
                    TAVehicleGPS lastItem = item.getGPSData().get(item.getGPSData().size()-1);
                    vehiclesTableAdapter.getVehicleTableByVehicleId(item.getVehicleId()).setLastOnlineDataDateString(lastItem.getDateString());
                    vehiclesTableAdapter.notifyDataSetChanged();
                }
                mMapView.invalidate();
            }
        }

        seekBarController.setDateRange(selectedDateRange);
        seekBarController.refreshGpsDataArray();

        if(isSeekbarAtEnd)
        {
            seekBarController.setProgress(seekBarController.SeekBar.getMax(), true);
        }
    }




    /**
     * CHOOSE_INTERVAL only opens the interval chooser and keeps the current range and tracks. Any
     * other entry becomes selectedDateRange: the map is cleared and all selected vehicles are
     * reloaded with replaceData true.
     */
    private void datePeriodChanged(DateRange dateRange) {

        //je custom
        if(dateRange.getType() == DateRange.DateRangeType.CHOOSE_INTERVAL){
            //zobrazit okno s intervalu
            topIntervalController.show();
        }
        else{
            topIntervalController.hide();

            selectedDateRange = dateRange;

            seekBarController.setDateRange(dateRange);
            // Old-range tracks are removed before the reload, so no track of the previous range
            // stays drawn while the request runs.
            removeAllVehiclesFromMap();
            refreshVehiclesOnMapFromWs(true);
        }
    }

    /**
     * vehicleTable.IsChecked is read as the new state. A checked vehicle has only its own track
     * loaded for the selected range. An unchecked one has every vehicleData entry with its id
     * removed.
     */
    private void vehiclesSelectionChanged(VehicleTable vehicleTable) {
        if(vehicleTable.IsChecked) {
            String dateFrom = getSelectedDateFromString();
            String dateTo = getSelectedDateToString();

            ArrayList<Integer> listVehicleId = new ArrayList<>();
            listVehicleId.add(vehicleTable.getVehicleId());
            //zpráva se sama připojí k mapě
            wsLoadVehiclesData(listVehicleId, dateFrom, dateTo, true);
        }
        else{
            // Iterates a copy because removeVehicle removes from vehicleData, which would
            // otherwise break the for-each iteration.
            ArrayList<TAVehicleData> vehicleDataClone = new ArrayList<>(vehicleData);
            for (TAVehicleData item : vehicleDataClone) {
                if(item.getVehicleId() == vehicleTable.getVehicleId()) {
                    removeVehicle(item);
                }
            }
        }

        // In online mode the whole current selection is registered again, so the hub follows ticks
        // and unticks.
        if(fabMenuController.isOnline()){
            registerSignalRVehicles();
        }

        // update topVehiclesSearch
        topSearchController.setIsCheckedByVehiclesTable();


    }

    private void onlineChanged() {
        if(fabMenuController.isOnline()) {
            // Turning online on registers the selected vehicles; turning it off disconnects the
            // push connection completely.
            registerSignalRVehicles();
        }
        else{
            disconnectSignalR();
        }
    }

    /**
     * Does nothing with no selected vehicles. Otherwise it reloads their history for the selected
     * range without replacing data, rebuilds the merged seek-bar list, and registers the ids with
     * the hub proxy.
     */
    private void registerSignalRVehicles() {
        ArrayList<Integer> selectedVehicleIds = vehiclesTableAdapter.getSelectedVehicleIds();
        if(selectedVehicleIds.size() > 0) {
            refreshVehiclesOnMapFromWs(false);
            seekBarController.refreshGpsDataArray();
            taSignalRHubProxy.registerVehicles(selectedVehicleIds);
        }
    }

    /**
     * Carries the selection and highlight colour from the current table over to the freshly loaded
     * rows by vehicle id, so a periodic reload does not untick vehicles drawn on the map.
     */
    final void setTableVehicleData(ArrayList<VehicleTable> vehicles) {
        ArrayList<VehicleTable> oldVehicles = vehiclesTableAdapter.getSelectedVehicles();

        //zpracuj výběry z minula
            for (VehicleTable newVehicle : vehicles) {
                for (VehicleTable oldVehicle : oldVehicles) {
                    if (newVehicle.getVehicleId() == oldVehicle.getVehicleId()) {
                        newVehicle.IsChecked = true;
                        newVehicle.HighlightColor = oldVehicle.HighlightColor;
                    }
                }
            }

        vehiclesTableAdapter.setDataAndFilter(vehicles);
    }

    /**
     * Draws one vehicle: a polyline in the next palette colour, a position window closed by touch,
     * an end window at the last point, and a click handler that picks the nearest point. The
     * colour is also stored in the table row, and the vehicle is added to the seek bar. The caller
     * adds the vehicle to vehicleData.
     */
    private void addVehicleOnMap(final TAVehicleData vehData) {
        ArrayList<GeoPoint> pts = new ArrayList<>();
        for (TAVehicleGPS gps:vehData.getGPSData()) {
            pts.add(gps.getGeoPoint());
        }

        // Each call advances the palette, so vehicles added one after another get successive
        // colours, and the seventh gets the first colour again.
        int color = getColor();
        vehData.setHighlightColor(color);
        final Polyline polyline = new Polyline();
        polyline.setPoints(pts);
        polyline.setColor(color);
        // Line width is 4 dp converted to pixels, so it looks the same on every screen density.
        polyline.setWidth(BaseFunctions.dpToPx(getActivity(), 4));
        mMapView.getOverlays().add(polyline);

        vehData.setPositionInfoWindow(new PositionInfoWindow(mMapView));

        // Touching the position window closes it and its direction marker. It also reopens the end
        // window if showInfoWindow had closed it. Returning false lets the touch continue to other
        // handlers.
        vehData.getPositionInfoWindow().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                vehData.getPositionInfoWindow().close();
                removeNavigationMarkerFromMap(vehData);

                if(vehData.getEndPositionInfoWindow()!=null){
                    if(!vehData.getEndPositionInfoWindow().isOpen()){
                        setEndPositionInfoWindowAkaMarker(vehData);
                    }
                }
                return false;
            }
        });


        // Created after the position window so the vehicle's end window starts open at its last
        // point.
        setEndPositionInfoWindowAkaMarker(vehData);

        polyline.setOnClickListener(new Polyline.OnClickListener() {
            @Override
            public boolean onClick(Polyline polyline, MapView view, GeoPoint clickedPoint) {
                // Linear scan for the GPS point nearest the tap. isFirst starts false, so the
                // first point is always taken before distances are compared; for example,
                // distances 120, 40 and 90 m select the second point. An empty track leaves
                // selectedPosition null.
                TAVehicleGPS selectedPosition = null;
                double nearestDistance = 0;
                boolean isFirst = false;
                for (TAVehicleGPS gps : vehData.getGPSData()) {

                    double currentDistance = clickedPoint.distanceToAsDouble(gps.getGeoPoint());

                    if(nearestDistance > currentDistance || !isFirst){
                        isFirst = true;
                        nearestDistance = currentDistance;
                        selectedPosition = gps;
                    }
                }

                // Moves the seek bar to the chosen point, which also fires the seek-bar listener,
                // and then opens the vehicle's info window there.
                seekBarController.setSeekBarPosition(selectedPosition);
                showInfoWindow(selectedPosition, vehData);

                // Returning false does not consume the click, so the map can still handle it.
                return false;
            }
        });

        vehData.setPolyline(polyline);

        // The table row shows the same colour as the track, and removeColorFromVehicle clears it
        // again.
        vehiclesTableAdapter.setColor(vehData.getVehicleId(), color);

        seekBarController.addVehicleData(vehData);

        // The first vehicle added makes the hidden seek-bar strip visible.
        if(SeekBarsLinearLayout.getVisibility() == View.GONE){
            showSeekBarLayout();
        }
    }

    /**
     * Adds a batch of loaded vehicles, replacing any entry with the same id so a reload never
     * draws a track twice. Vehicles no longer ticked in the table are skipped after their old
     * entry is removed. The map centres on a loaded point at zoom 10 and the seek bar jumps to the
     * newest point.
     */
    final void addVehiclesOnMap(ArrayList<TAVehicleData> vehiclesData) {
        GeoPoint lastPoint = null;
        for (TAVehicleData vehData: vehiclesData) {
            // remove existing vehData
            TAVehicleData existing = TAVehicleData.getVehicleDataByVehicleId(vehicleData, vehData.getVehicleId());
            if(existing != null) removeVehicle(existing);

            // A vehicle unticked while its request was still running is dropped here instead of
            // being drawn.
            if(!vehiclesTableAdapter.getVehicleTableByVehicleId(vehData.getVehicleId()).IsChecked){
                continue;
            }

            addVehicleOnMap(vehData);
            if(vehData.getGPSData().size()>0) {
                // Takes the first GPS point of the vehicle. Later vehicles with points overwrite
                // it, so the map centres on the last such vehicle's first point.
                lastPoint = vehData.getGPSData().get(0).getGeoPoint();
            }

            vehicleData.add(vehData);
        }
        if(lastPoint!=null){
            centerMap(lastPoint, 10);
        }
        mMapView.invalidate();
        //nastav posuvník na konec
        seekBarController.setProgress(seekBarController.SeekBar.getMax(), true);
    }

    /**
     * removeVehicleFromMap does not touch vehicleData, so iterating it directly is safe. The list
     * is cleared only after every entry's overlays are gone.
     */
    private void removeAllVehiclesFromMap() {
        for (TAVehicleData vehData : vehicleData) {
            removeVehicleFromMap(vehData);
        }
        vehicleData.clear();
    }

    /**
     * Overlays are removed before the entry is dropped, while the entry still holds references to
     * them.
     */
    final void removeVehicle(TAVehicleData vehData) {
        removeVehicleFromMap(vehData);
        vehicleData.remove(vehData);
    }

    /**
     * Takes one vehicle off the map and out of the seek bar, and clears its table colour.
     * vehicleData itself is left unchanged. When the seek bar has no vehicles left, its strip is
     * hidden.
     */
    private void removeVehicleFromMap(TAVehicleData vehData) {
        if (vehData.getPolyline() != null) {
            mMapView.getOverlays().remove(vehData.getPolyline());
        }

        for (Marker mark: vehData.getMarkers()) {
            mMapView.getOverlays().remove(mark);
        }

        removeNavigationMarkerFromMap(vehData);

        if (vehData.getPositionInfoWindow() != null) {
            vehData.getPositionInfoWindow().close();
        }

        if (vehData.getEndPositionInfoWindow() != null) {
            vehData.getEndPositionInfoWindow().close();
        }

        // Removing the vehicle rebuilds the merged seek-bar list without its points.
        seekBarController.removeVehicleData(vehData);

        // Only the table's colour is cleared; colorIndex is not rewound, so the next added vehicle
        // still takes the next palette entry.
        removeColorFromVehicle(vehData);

        //pokud seekbar nemá žádná vozidla, tak ho schovej
        if(seekBarController.getVehiclesCount() == 0){
            hideSeekBarLayout();
        }
    }

    /**
     * A vehicle whose marker was never created by showDirectionMarker has nothing to remove here.
     */
    private void removeNavigationMarkerFromMap(TAVehicleData vehData) {
        if (vehData.getNavigationMarker() != null) {
            mMapView.getOverlays().remove(vehData.getNavigationMarker());
        }
    }

    /**
     * Reloads all selected vehicles for the current range. beginAtZero is passed on as
     * replaceData.
     */
    private void refreshVehiclesOnMapFromWs(boolean beginAtZero) {
        String dateFrom = getSelectedDateFromString();
        String dateTo = getSelectedDateToString();

        wsLoadVehiclesData(vehiclesTableAdapter.getSelectedVehicleIds(), dateFrom, dateTo, beginAtZero);
    }

    /**
     * Returns null without showing anything when position is beyond the vehicle's GPS list.
     */
    private GeoPoint showInfoWindow(TAVehicleData vehicleData, int position) {
        if(vehicleData.getGPSData().size()<=position){return null;}
        TAVehicleGPS item = vehicleData.getGPSData().get(position);
        return showInfoWindow(item, vehicleData);
    }

    /**
     * Fills and opens the vehicle's position window at item, manages the end window so the two
     * don't overlap, and moves the direction marker there. Returns the item's point for centring,
     * or null when item is null.
     */
    private GeoPoint showInfoWindow(TAVehicleGPS item, TAVehicleData vehicleData) {
        if(item!=null){
            String speedValue = item.getSpeedValue();

            vehicleData.getPositionInfoWindow().setRz(vehicleData.getRZ());
            vehicleData.getPositionInfoWindow().setColor(vehicleData.getHighlightColor());
            vehicleData.getPositionInfoWindow().setDate(item.getDateTime());
            //format speed
            try{
                Double speed = Double.parseDouble(speedValue);
                DecimalFormat format = new DecimalFormat("#");
                speedValue = format.format(speed);
                vehicleData.getPositionInfoWindow().setSpeed(speedValue + " km/h");
            }
            catch (Exception ex){
                vehicleData.getPositionInfoWindow().setSpeed("");
            }

            vehicleData.getPositionInfoWindow().show(item.getGeoPoint());

            //aby jsme nepřekrývali vehicleData.getEndPositionInfoWindow()
            if(vehicleData.getEndPositionInfoWindow()!=null &&  vehicleData.getGPSData().size()>0){
                TAVehicleGPS lastItem = vehicleData.getGPSData().get(vehicleData.getGPSData().size() - 1);
                GeoPoint geoPointEnd = lastItem.getGeoPoint();
                if(geoPointEnd.equals(vehicleData.getEndPositionInfoWindow().getGeoPoint())){
                    vehicleData.getEndPositionInfoWindow().close();
                }
                else if(!vehicleData.getEndPositionInfoWindow().isOpen()){
                    setEndPositionInfoWindowAkaMarker(vehicleData);
                }
            }
            showDirectionMarker(item, vehicleData);

            return item.getGeoPoint();
        }
        return null;
    }

    /**
     * Creates the vehicle's direction marker on first use, then rotates it to the travel direction
     * at tailItem and moves it there.
     */
    private void showDirectionMarker(TAVehicleGPS tailItem, TAVehicleData vehicleData) {
        if(vehicleData.getNavigationMarker()==null){
            vehicleData.setNavigationMarker(new Marker(mMapView));

            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_navigation_red);
            // The icon is scaled twice, first to 120×120 px without filtering and then to 30 dp
            // with filtering, giving a fixed on-screen size.
            bitmap =  Bitmap.createScaledBitmap(bitmap, 120, 120, false);
            Drawable d = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, BaseFunctions.dpToPx(getContext(), 30), BaseFunctions.dpToPx(getContext(), 30), true));
            vehicleData.getNavigationMarker().setIcon(d);
            vehicleData.getNavigationMarker().setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER);
            vehicleData.getNavigationMarker().setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker, MapView mapView) {
                    return false;
                }
            });
        }

        double direction = 0;
        //direction from the previous point; for the first point towards the next one
        int indexOfItem = vehicleData.getGPSData().indexOf(tailItem);
        if(indexOfItem>0){
            // bearingTo returns degrees clockwise from north; for example, a previous point due
            // south of tailItem gives 0, so the icon points north.
            direction = vehicleData.getGPSData().get(indexOfItem - 1).getGeoPoint().bearingTo(tailItem.getGeoPoint());
        }
        if(indexOfItem==0 && vehicleData.getGPSData().size()>1){
            TAVehicleGPS nextItem = vehicleData.getGPSData().get(1);
            direction = tailItem.getGeoPoint().bearingTo(nextItem.getGeoPoint());
        }

        vehicleData.getNavigationMarker().setRotation((float) direction);
        vehicleData.getNavigationMarker().setPosition(tailItem.getGeoPoint());
        //remove and add, to change layer
        mMapView.getOverlays().remove(vehicleData.getNavigationMarker());
        mMapView.getOverlays().add(vehicleData.getNavigationMarker());

    }

    /**
     * Replaces the vehicle's end window with a new one at its last point, showing the
     * registration, colour and date with the speed text hidden. An empty track leaves the existing
     * window unchanged.
     */
    private void setEndPositionInfoWindowAkaMarker(final TAVehicleData vehicleData) {
        if(vehicleData.getGPSData().size()>0) {
            TAVehicleGPS lastGps = vehicleData.getGPSData().get(vehicleData.getGPSData().size() - 1);
            vehicleData.setEndPositionInfoWindow(new EndPositionInfoWindow(mMapView));
            String speedValue = lastGps.getSpeedValue();
            vehicleData.getEndPositionInfoWindow().setRz(vehicleData.getRZ());
            vehicleData.getEndPositionInfoWindow().setColor(vehicleData.getHighlightColor());
            vehicleData.getEndPositionInfoWindow().setSpeed(speedValue);
            vehicleData.getEndPositionInfoWindow().setDate(lastGps.getDateTime());
            vehicleData.getEndPositionInfoWindow().showHideSpeedTextView(false);
            vehicleData.getEndPositionInfoWindow().show(lastGps.getGeoPoint());
        }
    }


    /**
     * The first timer reloads the vehicle table 1000 ms after resume and then every
     * Parameters.VehicleTableRefreshFromWs ms. Both tasks run on Timer threads and post their work
     * to the UI thread, because they touch the adapter and views.
     */
    private void initTimers() {
        vehiclesTableLoadDataFromWsTimer = new Timer();
        vehiclesTableLoadDataFromWsTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        wsLoadVehiclesTableData();
                    }
                });
            }
        }, 1000, Parameters.VehicleTableRefreshFromWs);
        // The time since the last data is printed anew every VehicleTablePrintTableTimerSeconds ms.
        vehiclesTableRefreshPrintTimer = new Timer();
        // Only repaints the rows, without reloading, so time-dependent text in the table advances
        // between reloads.
        vehiclesTableRefreshPrintTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                getActivity().runOnUiThread(() -> vehiclesTableAdapter.notifyDataSetChanged());
            }
        }, Parameters.VehicleTablePrintTableTimerSeconds, Parameters.VehicleTablePrintTableTimerSeconds);

    }

    /**
     * The null checks cover a pause before initTimers has ever run.
     */
    private void cancelTimers() {
        if(vehiclesTableRefreshPrintTimer!=null) {
            vehiclesTableRefreshPrintTimer.cancel();
        }
        if(vehiclesTableLoadDataFromWsTimer!=null) {
            vehiclesTableLoadDataFromWsTimer.cancel();
        }
    }

    /**
     * Creates the push service with its hub proxy. Each message is parsed from JSON into
     * TAVehicleData objects on the callback's thread, and only applying them to the map is posted
     * to the UI thread.
     */
    private void initSignalR() {
        signalR = new SignalROfService(this);
        this.taSignalRHubProxy = new TASignalRHubProxy();
        signalR.addHubProxy(taSignalRHubProxy);
        taSignalRHubProxy.setOnDataListener(new ISignalRDataListener<String>() {
            @Override
            public void onData(String result) {
                // TypeToken keeps the generic ArrayList<TAVehicleData> type, which a plain class
                // literal would lose to erasure.
                Type geotype = new TypeToken<ArrayList<TAVehicleData>>() {}.getType();
                ArrayList<TAVehicleData> gpsData = Json.DeserializeJson(result.toString(), geotype);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onSignalRData(gpsData);
                    }
                });
            }
        });
        // Registers whatever is selected at creation time, through the same path used when online
        // mode is switched on.
        registerSignalRVehicles();
    }

    /**
     * Wires the seek bar to the map. Each change shows the moved point's date with seconds, opens
     * that vehicle's info window, and centres on it when auto zoom is on.
     */
    private void initSeekBarController(){
        seekBarController = new SeekBarController(CoordinatorLayout);
        SeekBarCurrentDateTextView.setText("");
        seekBarController.setOnSeekBarChangedListener(new ISeekBarChangeLister<TAVehicleGPS>() {
            @Override
            public void OnSeekBarChanged(TAVehicleGPS item, TAVehicleData vehicleData, int position) {
                SeekBarCurrentDateTextView.setText(DateTimeUtils.INSTANCE.formatDateTimeWithSeconds(item.getDateTime()));
                if(item != null){
                    GeoPoint geoPoint = showInfoWindow(item, vehicleData);
                    if(geoPoint!=null){
                        if(fabMenuController.isAutoZoomEnabled()) {
                            centerMap(geoPoint);
                        }
                    }
                }

                // With auto zoom, the view is then fitted to all direction markers.
                // zoomToAllDirectionMarkers returns early for one vehicle, so a single vehicle
                // simply stays centred.
                if(fabMenuController.isAutoZoomEnabled()) {
                    zoomToAllDirectionMarkers();
                }
            }
        });
    }

    /**
     * The table starts empty and is filled by VehicleTableCallback through setTableVehicleData.
     * Row clicks go to vehiclesSelectionChanged, which reads the row's IsChecked.
     */
    private void initVehiclesRecyclerView() {
        //recyclerview initialization
        LinearLayoutManager manager = new LinearLayoutManager(getContext());

        TableVehiclesRecyclerView.setLayoutManager(manager);
        ArrayList<VehicleTable> vehicleTables = new ArrayList<>();

        vehiclesTableAdapter = new VehiclesRecyclerViewAdapter(getContext(), vehicleTables);
        TableVehiclesRecyclerView.setAdapter(vehiclesTableAdapter);

        vehiclesTableAdapter.setOnClickListener(new IClickListener<VehicleTable>() {
            @Override
            public void OnClick(VehicleTable vehicleTable) {
                vehiclesSelectionChanged(vehicleTable);
            }
        });
    }

    /**
     * Seven fixed ranges with the first, MINUTES_AGO_60, as the default. The last,
     * CHOOSE_INTERVAL, opens the custom interval chooser instead of being applied as a range.
     */
    private void initDateSelectorSpinner(){

        ArrayList<DateRange> periodList = new ArrayList<>();

        periodList.add(new DateRange("60 minut", DateRange.DateRangeType.MINUTES_AGO_60));
        periodList.add(new DateRange("120 minut",  DateRange.DateRangeType.MINUTES_AGO_120));
        periodList.add(new DateRange("Dnes",  DateRange.DateRangeType.TODAY));
        periodList.add(new DateRange("Včera", DateRange.DateRangeType.YESTERDAY));
        periodList.add(new DateRange("Tento týden",  DateRange.DateRangeType.THIS_WEEK));
        periodList.add(new DateRange("Minulý týden",  DateRange.DateRangeType.LAST_WEEK));
        periodList.add(new DateRange("Vybrat interval",  DateRange.DateRangeType.CHOOSE_INTERVAL));

        dateSelectorAdapter = new DateSelectorAdapter(getContext(), periodList);
        DateSelectorSpinner.setAdapter(dateSelectorAdapter);
        selectedDateRange = periodList.get(0);
    }

    private void initMap()
    {
        // osmdroid sends this value as the User-Agent header of its tile requests, so it must be
        // set before any tiles load.
        Configuration.getInstance().setUserAgentValue("com.example.traffic");

        mMapView.setTileSource(MyTileSourceFactory.MAPY_CZ);
        IMapController mapController = mMapView.getController();
        // This zoom is the starting value only; centerMap below sets 15 when location permission
        // is already granted.
        mapController.setZoom(25);
        mMapView.setTilesScaledToDpi(true);

        mMapView.setBuiltInZoomControls(false);
        mMapView.setMultiTouchControls(true);
        mMapView.setFlingEnabled(true);
        // Renders the map view in software instead of through hardware acceleration.
        mMapView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // Adds digital zoom for the same tile source the map uses.
        new MapDigitalZoom().implementDigitalZoom(mMapView, MyTileSourceFactory.MAPY_CZ);

        initMapClickHandler();
        centerMap();
    }

    /**
     * Adds an invisible overlay that turns a confirmed single tap into onMapClicked and consumes
     * it. draw is empty because the overlay only catches taps.
     */
    private void initMapClickHandler() {
        // click handler
        Overlay TouchOverlay = new Overlay(this) {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e, MapView mapView) {
                onMapClicked();
                return true;
            }

            @Override
            public void draw(Canvas canvas, MapView mapView, boolean shadow) {
            }


        };
        // Inserted at index 0, so it is the bottom overlay, and polylines and markers added later
        // receive taps before it.
        mMapView.getOverlays().add(0, TouchOverlay);
    }

    /**
     * Removes the previous accuracy overlay before adding a new one, so repeated resumes never
     * stack overlays. The last known location is applied when one exists.
     */
    private void initMyLocationAccuracyOverlay() {
        mMapView.getOverlays().remove(mapAccuracyOverlay);
        this.mapAccuracyOverlay = new MapAccuracyOverlay(mMapView);

        mMapView.getOverlays().add(mapAccuracyOverlay);
        if(currentLocation != null){
            mapAccuracyOverlay.setLocation(currentLocation);
        }
    }

    /**
     * Six colours handed out in this order by getColor, the first given as a hex value.
     */
    private void initColors(){
        colors.add(Color.parseColor("#4a90e2")); // světle modrá barva
        colors.add(Color.RED);
        colors.add(Color.MAGENTA);
        colors.add(Color.CYAN);
        colors.add(Color.BLUE);
        colors.add(Color.GREEN);
    }

    /**
     * Each fix is stored in currentLocation, which centerMap and the address search use, and is
     * pushed to the accuracy overlay.
     */
    private void initLocationListener() {
        // Define a listener that responds to location updates
        locationListener = new LocationListener() {
            public void onLocationChanged(android.location.Location location) {
                currentLocation = location;
                mapAccuracyOverlay.setLocation(currentLocation);
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            public void onProviderEnabled(String provider) {
            }

            public void onProviderDisabled(String provider) {
            }
        };
    }

    /**
     * The arrow toggles the vehicle table. A swipe reloads the table from the web service. A
     * spinner selection passes its DateRange to datePeriodChanged.
     */
    private void addEventHandlers() {
        // ** Click Listeners **
        OpenCloseArrowImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleVehiclesTable();
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                wsLoadVehiclesTableData();
            }
        });

        DateSelectorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                DateRange dateRange = dateSelectorAdapter.getItem(position);
                datePeriodChanged(dateRange);
            }

            public void onNothingSelected(AdapterView<?> parents) {
                // Do nothing
            }
        });
    }

    /**
     * DateSelectorSpinner is not looked up here; it lives in the toolbar's custom view and is
     * found in initToolbarDatePicker.
     */
    private void initViewVariables() {
        OpenCloseArrowImage = findViewById(R.id.OpenCloseVehiclesTableImageView);
        mMapView = findViewById(R.id.map);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        TableVehiclesRecyclerView = findViewById(R.id.TableVehiclesRecyclerView);
        VehiclesTableLinearLayout = findViewById(R.id.VehiclesTableLinearLayout);
        CoordinatorLayout = findViewById(R.id.CoordinatorLayout);
        SeekBarsLinearLayout = findViewById(R.id.SeekBarsLinearLayout);
        SeekBarCurrentDateTextView = findViewById(R.id.SeekBarCurrentDateTextView);
        toolbar = findViewById(R.id.toolbar);
    }

    /**
     * The home button shows a dashboard icon. It cancels an open interval chooser first and
     * finishes the activity only when none is open.
     */
    private void initToolbar() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setTitle(GlobalVariables.ActiveModule.getName());

            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.icon_dashboard_white);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(topIntervalController.isActive()){
                        topIntervalController.cancel();
                    }
                    else {
                        finish();
                    }
                }
            });
            initToolbarDatePicker();
        }
    }

    /**
     * Replaces the toolbar title with a centred custom view holding the date spinner, and fills
     * the spinner with the same seven ranges as initDateSelectorSpinner.
     */
    private void initToolbarDatePicker() {

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(R.layout.ta_action_bar_date_chooser);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        actionBar.getCustomView().setLayoutParams(layoutParams);
        actionBar.setDisplayShowCustomEnabled(true);

        DateSelectorSpinner = actionBar.getCustomView().findViewById(R.id.DateSelectorSpinner);

        ArrayList<DateRange> periodList = new ArrayList<>();

        periodList.add(new DateRange("60 minut", DateRange.DateRangeType.MINUTES_AGO_60));
        periodList.add(new DateRange("120 minut",  DateRange.DateRangeType.MINUTES_AGO_120));
        periodList.add(new DateRange("Dnes",  DateRange.DateRangeType.TODAY));
        periodList.add(new DateRange("Včera", DateRange.DateRangeType.YESTERDAY));
        periodList.add(new DateRange("Tento týden",  DateRange.DateRangeType.THIS_WEEK));
        periodList.add(new DateRange("Minulý týden",  DateRange.DateRangeType.LAST_WEEK));
        periodList.add(new DateRange("Vybrat interval",  DateRange.DateRangeType.CHOOSE_INTERVAL));

        dateSelectorAdapter = new DateSelectorAdapter(getContext(), periodList);
        DateSelectorSpinner.setAdapter(dateSelectorAdapter);
        selectedDateRange = periodList.get(0);
    }

    /**
     * Used by the search item to hide the date spinner while the search view is expanded, and to
     * show it again on collapse.
     */
    private void setActionBarShowCustomEnabled(boolean visible) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(visible);
        }
    }

    /**
     * A grayscale filter is applied to the tiles overlay only, so tracks and markers keep their
     * colours. Passing null removes the filter.
     */
    private void darkenMap(boolean isChecked) {
        if(isChecked){
            ColorMatrix cm = ColorMatrixes.getGrayScaleColorMatrix();
            mMapView.getOverlayManager().getTilesOverlay().setColorFilter(
                    new ColorMatrixColorFilter(cm));
        }
        else {
            mMapView.getOverlayManager().getTilesOverlay().setColorFilter(null);
        }
        mMapView.invalidate();
    }

    /**
     * The map centre is saved before the table changes visibility. It is restored in a post, which
     * runs after the visibility change has been laid out, so the view shows the same spot at its
     * new size.
     */
    private void toggleVehiclesTable() {
        IGeoPoint mapCenter = mMapView.getMapCenter();

        if(isVehiclesTabVisible()){
            setVehiclesTableVisibility(false);
        }
        else{
            setVehiclesTableVisibility(true);
        }

        VehiclesTableLinearLayout.post(new Runnable() {
            @Override
            public void run() {
                centerMap(mapCenter);
            }
        });
    }

    private boolean isVehiclesTabVisible() {
        return VehiclesTableLinearLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * GONE rather than INVISIBLE, so the map can take the table's space. The arrow image points in
     * the direction the table will move on the next click.
     */
    private void setVehiclesTableVisibility(boolean visible){
        VehiclesTableLinearLayout.setVisibility(visible?View.VISIBLE:View.GONE);
        OpenCloseArrowImage.setImageResource(visible?R.drawable.icon_arrow_left:R.drawable.icon_arrow_right);
    }

    /**
     * Without either location permission, this requests both with code 1 and returns without
     * moving the map. Otherwise it centres at zoom 15 on the most accurate last known location,
     * falling back to the fixed point below.
     */
    private void centerMap() {
        GeoPoint mapCenter = new GeoPoint(50.127516, 14.437431);
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    1);
            return;
        }

        if (locationManager != null ) {
            currentLocation = getLastKnownLocation();
            if(currentLocation != null) {
                mapCenter = new GeoPoint(currentLocation.getLatitude(), currentLocation.getLongitude());
            }
        }
        // The controller is given zoom 15 and an animated move, then the final centerMap call sets
        // the zoom and centre directly.
        mMapView.getController().setZoom(15);
        mMapView.getController().animateTo(mapCenter);
        centerMap(mapCenter, 15);
    }

    /**
     * A negative zoomLevel keeps the current zoom; the one-argument overload passes -1 for that. A
     * null point is ignored.
     */
    private void centerMap(IGeoPoint mapCenter, int zoomLevel) {
        if (mapCenter == null) {return;}

        IMapController mapController = mMapView.getController();
        if(zoomLevel>=0) {
            mapController.setZoom(zoomLevel);
        }
        mapController.setCenter(mapCenter);
    }

    private void centerMap(IGeoPoint mapCenter) {
        if(mapCenter==null){
            return;
        }

            centerMap(mapCenter, -1);
    }

    /**
     * Returns the activity itself. Inside anonymous listeners, "this" refers to the listener, so
     * code there calls getActivity.
     */
    final Activity getActivity() {
        return this;
    }

    /**
     * Returns colors[colorIndex] and then advances the index. With six colours the sequence is
     * indices 0 to 5, then 0 again.
     */
    private int getColor() {

        //vrať aktuální barvu
        int color = colors.get(colorIndex);

        //další posun
        colorIndex++;

        //cyklus
        if (colorIndex >= colors.size()) {
            colorIndex = 0;
        }

        return color;
    }

    private void removeColorFromVehicle(TAVehicleData item) {
        // A vehicle that is no longer in the table has no colour to clear.
        VehicleTable vehicle = vehiclesTableAdapter.getVehicleTableByVehicleId(item.getVehicleId());

        if(vehicle != null) {
            vehiclesTableAdapter.clearColor(vehicle);
        }
    }


    /**
     * Both bounds are printed with Formats.DefaultDateTimeFormat and sent as strings in the
     * vehicle-data request.
     */
    private String getSelectedDateFromString() {
        String format = Formats.DefaultDateTimeFormat;
        DateTimeFormatter fmt = DateTimeFormat.forPattern(format);
        String dateFrom = fmt.print(selectedDateRange.getDateFrom());
        return dateFrom;
    }

    private String getSelectedDateToString() {
        String format = Formats.DefaultDateTimeFormat;
        DateTimeFormatter fmt = DateTimeFormat.forPattern(format);
        String dateTo = fmt.print(selectedDateRange.getDateTo());
        return dateTo;
    }

    private void hideSeekBarLayout() {
        SeekBarsLinearLayout.setVisibility(View.GONE);
    }

    private void showSeekBarLayout() {
        SeekBarsLinearLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Fits the map to the direction markers of all vehicles, padding each side by 0.15 degrees. It
     * does nothing with fewer than two vehicles or when no marker exists yet.
     */
    private void zoomToAllDirectionMarkers() {
        if(vehicleData.size() <= 1){
            return;
        }

        // The starting extremes come from the int range, so the first marker's coordinates replace
        // them on every side.
        double maxLatitude = Integer.MIN_VALUE;
        double minLatitude = Integer.MAX_VALUE;
        double minLongitude = Integer.MAX_VALUE;
        int markersCount = 0;
        double maxLongitude = Integer.MIN_VALUE;

        //bounds of all direction markers
        for (TAVehicleData item : vehicleData) {
            if(item.getNavigationMarker() == null){
                continue;
            }
            GeoPoint position = item.getNavigationMarker().getPosition();
            if(position.getLatitude() < minLatitude){
                minLatitude = position.getLatitude();
            }
            if(position.getLatitude() > maxLatitude){
                maxLatitude = position.getLatitude();
            }
            if(position.getLongitude() < minLongitude){
                minLongitude = position.getLongitude();
            }
            if(position.getLongitude() > maxLongitude){
                maxLongitude = position.getLongitude();
            }
            markersCount++;
        }

        if(markersCount == 0){
            return;
        }

        // BoundingBox takes north, east, south, west. For example, markers at latitudes 50.0 and
        // 50.2 and longitudes 14.3 and 14.5 give 50.35, 14.65, 49.85 and 14.15.
        BoundingBox boundingBox = new BoundingBox(maxLatitude + 0.15, maxLongitude + 0.15, minLatitude - 0.15, minLongitude - 0.15);
        mMapView.zoomToBoundingBox(boundingBox, false);
    }

    /**
     * Requests GPS updates with 0 ms and 0 m minimums, i.e. every fix, when either location
     * permission is granted. currentLocation is seeded from the providers' last known fixes.
     */
    private void initLocationManager() {
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
        }
        currentLocation = getLastKnownLocation();
    }

    /**
     * Picks the fix with the smallest accuracy radius across enabled providers; for example, 8 m
     * beats 40 m. Returns null when no provider has a fix.
     */
    private Location getLastKnownLocation() {
        //most accurate last known location of all enabled providers
        Location bestLocation = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if(location == null){
                continue;
            }
            if(bestLocation == null || location.getAccuracy() < bestLocation.getAccuracy()){
                bestLocation = location;
            }
        }
        return bestLocation;
    }

    /**
     * Drives the bottom seek bar. Each step is one GPS point in a time-sorted merge of every added
     * vehicle's points, so progress i means allGpsData[i]. Example: A at 10:00 and 10:02 plus B at
     * 10:01 gives A, B, A with max 2.
     */
    private class SeekBarController{
        private DateRange dateRange;
        public TextView SeekBarTimeToTextView;
        public TextView SeekBarDateToTextView;
        public TextView SeekBarTimeFromTextView;
        public TextView SeekBarDateFromTextView;
        private SeekBar SeekBar;
        private TAVehicleGPS seekBarPosition;
        public ImageView SeekBarStepLeftImageView;
        public ImageView SeekBarStepRightImageView;
        /**
         * Seconds per step, used only by the time conversion helpers getDateTimeFromSeekBar and
         * getSeekBarPositionFromDateTime.
         */
        private int seekBarSecondsDivider = 10;
        private View rootView;
        private ISeekBarChangeLister<TAVehicleGPS> seekBarChangedListener;
        /**
         * Draws one coloured bar per vehicle behind the seek bar, spanning that vehicle's share of
         * the merged list.
         */
        private VehicleDataProgressDrawable vehicleDataProgressDrawable;
        private ArrayList<TAVehicleData> vehicleDataList = new ArrayList<>();
        private ArrayList<TAVehicleGPS> allGpsData = new ArrayList<>();

        public SeekBarController(View rootView) {
            this.rootView = rootView;
            initViewVariables();
            addEventListeners();
            // Created after initViewVariables because it needs the seek bar found there.
            vehicleDataProgressDrawable = new VehicleDataProgressDrawable(SeekBar.getThumbOffset());
            SeekBar.setProgressDrawable(vehicleDataProgressDrawable);
        }

        /**
         * Every add or remove rebuilds the whole merged list, so the seek bar's range and the
         * coloured bars always match vehicleDataList.
         */
        public void addVehicleData(TAVehicleData vehicleData){
            //aktualizuj seekbar data
            vehicleDataList.add(vehicleData);
            refreshGpsDataArray();
            SeekBar.invalidate();
        }

        public void removeVehicleData(TAVehicleData vehicleData){
            vehicleDataList.remove(vehicleData);
            refreshGpsDataArray();
            SeekBar.invalidate();
        }

        public void setOnSeekBarChangedListener(ISeekBarChangeLister<TAVehicleGPS> seekBarChangedListener){
            this.seekBarChangedListener = seekBarChangedListener;
        }

        public void setDateRange(DateRange dateRange){
            this.dateRange = dateRange;
            SeekBarDateFromTextView.setText(DateTimeUtils.INSTANCE.formatDate(this.dateRange.getDateFrom()));
            SeekBarTimeFromTextView.setText(DateTimeUtils.INSTANCE.formatTime(this.dateRange.getDateFrom()));
            SeekBarDateToTextView.setText(DateTimeUtils.INSTANCE.formatDate(this.dateRange.getDateTo()));
            SeekBarTimeToTextView.setText(DateTimeUtils.INSTANCE.formatTime(this.dateRange.getDateTo()));
        }

        /**
         * Sets progress and, when asked, fires the listener with the point at that index and its
         * parent vehicle. An index beyond the merged list only moves the thumb.
         */
        public void setProgress(int progress, boolean triggerSeekBarChanged){
            SeekBar.setProgress(progress);
            if(triggerSeekBarChanged){
                if(allGpsData.size()>progress) {
                    //SeekBarChanged
                    TAVehicleGPS item = allGpsData.get(progress);
                    seekBarChangedListener.OnSeekBarChanged(item, item.getParentVehicleData(), progress);
                }
            }
        }

        /**
         * Merges all points into allGpsData and stamps each with its vehicle, which the listener
         * reads back through getParentVehicleData. The list is then sorted by time, and the max is
         * updated.
         */
        public void refreshGpsDataArray(){
            allGpsData.clear();
            for (TAVehicleData vData: vehicleDataList) {
                for (TAVehicleGPS gps : vData.getGPSData()) {
                    gps.setParentVehicleData(vData);
                    allGpsData.add(gps);
                }
            }
            // Collections.sort is stable, so points with equal times keep the order of
            // vehicleDataList.
            Collections.sort(allGpsData, new Comparator<TAVehicleGPS>(){
                public int compare(TAVehicleGPS item1, TAVehicleGPS item2){
                    return item1.getDateTime().compareTo(item2.getDateTime());
                }
            });

            updateSeekBarRange();
            SeekBar.invalidate();
        }


        public int getVehiclesCount(){
            return vehicleDataList.size();
        }

        private void updateSeekBarRange(){
            // Max is the last index; for example, 250 points give positions 0 to 249. Progress
            // left beyond a smaller new max is reset to 0 instead of being clamped to the end.
            SeekBar.setMax(allGpsData.size()-1);
            if(SeekBar.getProgress() > SeekBar.getMax()){
                SeekBar.setProgress(0);
            }
        }

        private void initViewVariables() {
            SeekBarDateFromTextView = rootView.findViewById(R.id.SeekBarDateFromTextView);
            SeekBarTimeFromTextView = rootView.findViewById(R.id.SeekBarTimeFromTextView);
            SeekBarDateToTextView = rootView.findViewById(R.id.SeekBarDateToTextView);
            SeekBarTimeToTextView = rootView.findViewById(R.id.SeekBarTimeToTextView);
            SeekBar = rootView.findViewById(R.id.SeekBar);
            SeekBarStepLeftImageView = rootView.findViewById(R.id.SeekBarStepLeftImageView);
            SeekBarStepRightImageView = rootView.findViewById(R.id.SeekBarStepRightImageView);
        }

        private void addEventListeners() {
            SeekBar.setOnSeekBarChangeListener(new android.widget.SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(android.widget.SeekBar seekBar, int progressValue, boolean fromUser) {

                    // Only user drags fire the listener here. Programmatic moves fire it through
                    // setProgress with true or through the step buttons.
                    if(seekBarChangedListener != null && fromUser && progressValue < allGpsData.size()){
                        //SeekBarChanged
                        TAVehicleGPS item = allGpsData.get(progressValue);
                        seekBarChangedListener.OnSeekBarChanged(item, item.getParentVehicleData(), progressValue);
                    }
                }

                @Override
                public void onStartTrackingTouch(android.widget.SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(android.widget.SeekBar seekBar) {
                }
            });

            SeekBarStepLeftImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Steps one point back and fires the listener; nothing happens at position 0.
                    int value = SeekBar.getProgress()-1;
                    if(value >= 0){
                        SeekBar.setProgress(value);
                        if(seekBarChangedListener != null){
                            TAVehicleGPS item = allGpsData.get(value);
                            seekBarChangedListener.OnSeekBarChanged(item, item.getParentVehicleData(), value);
                        }
                    }
                }
            });

            SeekBarStepRightImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Steps one point forward and fires the listener; nothing happens at max.
                    int value = SeekBar.getProgress()+1;
                    if(value <= SeekBar.getMax()){
                        SeekBar.setProgress(value);
                        if(seekBarChangedListener != null){
                            TAVehicleGPS item = allGpsData.get(value);
                            seekBarChangedListener.OnSeekBarChanged(item, item.getParentVehicleData(), value);
                        }
                    }
                }
            });

        }

        private DateTime getDateTimeFromSeekBar() {
            return this.getDateTimeFromSeekBar(SeekBar.getProgress());
        }

        /**
         * Example: progress 30 gives dateFrom plus 300 s.
         */
        private DateTime getDateTimeFromSeekBar(int progressValue) {
            int seconds = progressValue * seekBarSecondsDivider;
            return dateRange.getDateFrom().plusSeconds(seconds);
        }

        /**
         * Integer division rounds down; for example, 125 s after dateFrom gives position 12.
         */
        private int getSeekBarPositionFromDateTime(DateTime dateTime) {
            Seconds seconds = Seconds.secondsBetween(dateRange.getDateFrom(), dateTime);
            int seekbarPos = seconds.getSeconds() / seekBarSecondsDivider;
            return seekbarPos;
        }

        /**
         * Matches by reference (==), so only the exact object from allGpsData is found. An unknown
         * point leaves the seek bar unchanged.
         */
        public void setSeekBarPosition(TAVehicleGPS selectedPosition) {
            for (int i = 0; i < allGpsData.size(); i++) {
                if(allGpsData.get(i) == selectedPosition){
                    setProgress(i, true);
                    break;
                }
            }
        }

        /**
         * For each vehicle, draws a bar from the x of its first index to the x of its last index
         * in the merged list. Bars of successive vehicles are stacked downward.
         */
        private class VehicleDataProgressDrawable extends Drawable {

            public VehicleDataProgressDrawable(int intrinsicWidth) {
            }
            @Override
            public void draw(Canvas canvas) {

                Rect bounds = getBounds();

                //one bar per vehicle, stacked around the vertical center
                boolean suda = vehicleDataList.size()%2==0;
                // Each bar is 4 dp thick.
                float thickness = BaseFunctions.dpToPx(getContext(), 4);

                // The stack is centred vertically. With 3 vehicles and 12 px bars: an odd count
                // gives offset 6, and top = centerY - 6 - (2/2)*12, so the bars span centerY-18 to
                // centerY+18. With 2 vehicles the offset is 12 and the second term is 0.
                float offset = suda ? thickness : thickness / 2;
                float top = getBounds().centerY();

                if(vehicleData.size()>0){
                    top = top - offset;
                }

                if(vehicleData.size()>1){
                    top = top - ((vehicleDataList.size()-1)/2) * thickness;
                }

                //pro každou kolekci musím projít celý gps seznam
                for (int v = 0; v < vehicleDataList.size(); v++) {
                    Paint paint = new Paint();
                    paint.setColor(vehicleDataList.get(v).getHighlightColor());

                    int vId = vehicleDataList.get(v).getVehicleId();
                    int startX = -1;
                    int stopX = -1;
                    // The scan keeps the first and last matching index, so the bar covers the
                    // vehicle's whole time span, including the parts where other vehicles' points
                    // lie between.
                    for (int i = 0; i < allGpsData.size(); i++) {
                        if (allGpsData.get(i).getParentVehicleData().getVehicleId() == vId) {
                            stopX = getXFromIndex(bounds, i);
                            if(startX == -1){
                                startX = stopX;
                            }
                        }
                    }


                    // A vehicle with no points in the merged list draws no bar and does not move
                    // top.
                    if(startX>-1 && stopX>-1) {
                        float bottom = top + thickness;
                        canvas.drawRect(startX, top, stopX, bottom, paint);
                        // The next vehicle's bar starts where this one ends.
                        top = bottom;
                    }
                }
            }

            private int getXFromIndex(Rect bounds, int i) {
                // Integer math. For example, index 149 of 200 points with bounds.right 400 gives x
                // 298. An empty list gives 0.
                return allGpsData.size()==0 ? 0 : i * bounds.right / allGpsData.size();
            }


            @Override
            public void setAlpha(int i) {

            }

            @Override
            public void setColorFilter(ColorFilter colorFilter) {

            }

            @Override
            public int getOpacity() {
                return PixelFormat.TRANSLUCENT;
            }
        }
    }

    /**
     * Controls the floating options menu and the dim overlays shown with it. The checkbox states
     * are read back by the activity through isOnline and isAutoZoomEnabled. Every option closes
     * the menu after acting.
     */
    private class FabMenuController {
        private View rootView;

        private FloatingActionButton FabMenuOpenButton;
        private LinearLayout FabMenuLinearLayout;

        private Button FabButtonMyPosition;

        private CheckBox FabCheckBoxAutoZoom;
        private CheckBox FabCheckBoxDarkenMap;
        private CheckBox FabCheckBoxOnline;

        private TextView FabCheckBoxMyTextView;
        private TextView FabCheckBoxAutoZoomTextView;
        private TextView FabCheckBoxDarkenMapTextView;
        private TextView FabCheckBoxOnlineTextView;
        private View BlackOverlay;
        private View ActionBarBlackOverlay;

        public FabMenuController(View rootView) {
            this.rootView = rootView;
            initViewVariables();
            addEventListeners();
            showHideFabMenu(false);
        }

        private void initViewVariables() {
            FabMenuOpenButton = rootView.findViewById(R.id.FabMenuOpenButton);
            FabMenuLinearLayout = rootView.findViewById(R.id.FabMenuLinearLayout);
            FabButtonMyPosition = rootView.findViewById(R.id.FabButtonMyPosition);
            FabCheckBoxAutoZoom = rootView.findViewById(R.id.FabCheckBoxAutoZoom);
            FabCheckBoxDarkenMap = rootView.findViewById(R.id.FabCheckBoxDarkenMap);
            FabCheckBoxOnline = rootView.findViewById(R.id.FabCheckBoxOnline);
            FabCheckBoxMyTextView = rootView.findViewById(R.id.FabCheckBoxMyTextView);
            FabCheckBoxAutoZoomTextView = rootView.findViewById(R.id.FabCheckBoxAutoZoomTextView);
            FabCheckBoxDarkenMapTextView = rootView.findViewById(R.id.FabCheckBoxDarkenMapTextView);
            FabCheckBoxOnlineTextView = rootView.findViewById(R.id.FabCheckBoxOnlineTextView);
            BlackOverlay = rootView.findViewById(R.id.BlackOverlay);
            ActionBarBlackOverlay = rootView.findViewById(R.id.ActionBarBlackOverlay);
        }


        private void addEventListeners() {
            FabMenuOpenButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Whether the menu is open is derived from BlackOverlay's visibility, so no
                    // separate flag exists.
                    boolean showFab = BlackOverlay.getVisibility()==View.GONE;
                    showHideFabMenu(showFab);
                }
            });

            FabCheckBoxDarkenMap.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    darkenMap(isChecked);
                    showHideFabMenu(false);
                }
            });

            FabCheckBoxAutoZoom.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Ticking auto zoom fits the map to the direction markers at once; unticking
                    // only stops later fitting.
                    if(isChecked){
                        zoomToAllDirectionMarkers();
                    }
                    showHideFabMenu(false);
                }
            });

            FabButtonMyPosition.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showHideFabMenu(false);
                    centerMap();
                }
            });

            FabCheckBoxOnline.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    onlineChanged();
                    showHideFabMenu(false);
                }
            });

            // Any touch on the dim overlay closes the menu and is consumed, so the map beneath
            // does not receive it.
            BlackOverlay.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    showHideFabMenu(false);
                    return true;
                }
            });
        }

        /**
         * The action-bar overlay follows the menu only while the toolbar is visible; with the
         * toolbar hidden it stays GONE.
         */
        private void showHideFabMenu(boolean visibility) {
            int fabVisibility = visibility?View.VISIBLE:View.GONE;
            BaseFunctions.DarkenAndroidStatusBar(getActivity(), visibility);
            BlackOverlay.setVisibility(fabVisibility);
            if(toolbar.getVisibility() == View.VISIBLE){
                ActionBarBlackOverlay.setVisibility(fabVisibility);
            }
            else{
                ActionBarBlackOverlay.setVisibility(View.GONE);
            }
            FabMenuLinearLayout.setVisibility(fabVisibility);
        }

        public boolean isOnline() {
            return FabCheckBoxOnline.isChecked();
        }

        public boolean isAutoZoomEnabled() {
            return FabCheckBoxAutoZoom.isChecked();
        }
    }

    /**
     * Drives the panel under the search view. It holds Vehicle rows, rebuilt on every keystroke,
     * and Gps address rows, added when a geocoder lookup returns. Tapping a row ticks the vehicle
     * or centres the map on the address.
     */
    private class TopSearchController {
        private LinearLayoutMaxHeight TopSearchLayout;
        private RecyclerView SearchRecyclerView;
        private SearchRecyclerViewAdapter adapter;
        private View rootView;
        private Context context;
        private LinearLayout SearchProgressBarLayout;
        private LinearLayout NothingFoundLayout;

        public TopSearchController(Context context, View rootView) {
            this.rootView = rootView;
            this.context = context;
            initViewVariables();
            initRecyclerView();

            hide();

            // Capping the panel at 185 dp makes longer result lists scroll.
            TopSearchLayout.setMaxHeight(BaseFunctions.dpToPx(context, 185));
        }

        public void search(String newText) {
            setSearchingGUI();
            //odstraň všechny
            ArrayList<SearchItem> items = new ArrayList<>(adapter.getItems());

            for (SearchItem searchItem : items) {
                if(searchItem.getType() == SearchItem.SearchItemType.Vehicle)
                    adapter.getItems().remove(searchItem);
            }

            ArrayList<VehicleTable> vehicles = VehicleTable.filterDataByString(vehiclesTableAdapter.getItems(), newText);
            for (VehicleTable vehicle: vehicles) {
                // Each match is inserted just before the current last row, or at 0 in an empty
                // list. Example: [G1, G2] plus V1 gives [G1, V1, G2], then V2 gives [G1, V1, V2,
                // G2].
                int insertAtIndex = 0;
                if(adapter.getItems().size()>0)
                {
                    insertAtIndex = adapter.getItems().size()-1;
                }
                adapter.getItems().add(insertAtIndex, new SearchItem(vehicle.getVehicleId(),vehicle.getRZ(), vehicle.getLastGeoPosition(), SearchItem.SearchItemType.Vehicle));
            }

            // Shows the nothing-found layout instead of the list when no rows are left.
            setStopSearchingGUI();

            adapter.setHighlightText(newText);

            setIsCheckedByVehiclesTable();

            adapter.notifyDataChangedHandler();
        }

        /**
         * Looks up addresses around the current location, or around the map centre when there is
         * no fix. Results arrive in the callback as Gps rows; a null result just ends the
         * searching state.
         */
        public void searchAddress(String query) {
            if(query == null || query.length() == 0){return;}
            clearAddressesFromSearch();
            setSearchingGUI();

            // Without a location fix, addresses are looked up around the map centre.
            Location around = currentLocation != null ? currentLocation : new Location("map");
            if(currentLocation == null){ around.setLatitude(mMapView.getMapCenter().getLatitude()); around.setLongitude(mMapView.getMapCenter().getLongitude()); }
            GeoCoderHelper geoCoderHelper = new GeoCoderHelper();
            geoCoderHelper.search(getActivity(), query, around, (results) -> {
                showHideSearchProgressBar(false);

                if(results == null){
                    setStopSearchingGUI();
                }
                else{
                    //přidej do adapteru dodatečné výsledky hledání
                    for (Address address : results) {
                        //Address Was Located
                        adapter.getItems().add(new SearchItem(new GeoPoint(address.getLatitude(), address.getLongitude()), address.getAddressLine(0), address.getAddressLine(1), SearchItem.SearchItemType.Gps));
                    }

                    adapter.notifyDataSetChanged();

                    setStopSearchingGUI();
                }

            });

            // The highlight and checkmarks are applied right away, before the lookup returns.
            adapter.setHighlightText(query);

            setIsCheckedByVehiclesTable();
        }

        private void setSearchingGUI() {
            showHideSearchProgressBar(true);
            showHideNothingFound(false);
        }

        private void setStopSearchingGUI() {
            showHideSearchProgressBar(false);
            if(adapter.getItems().size()==0){
                SearchRecyclerView.setVisibility(View.GONE);
                showHideNothingFound(true);
            }
            else {
                SearchRecyclerView.setVisibility(View.VISIBLE);
                showHideNothingFound(false);
            }
        }

        private void showHideSearchProgressBar(boolean visibility) {
            // Posted to the UI thread because the geocoder callback may call it from another
            // thread.
            getActivity().runOnUiThread(() -> {
                SearchProgressBarLayout.setVisibility(visibility? View.VISIBLE : View.GONE);
            });

        }

        private void showHideNothingFound(boolean visibility) {
            getActivity().runOnUiThread(() -> NothingFoundLayout.setVisibility(visibility? View.VISIBLE : View.GONE));
        }

        /**
         * Removes only Gps rows and does not notify the adapter; the change appears on the next
         * notify.
         */
        public void clearAddressesFromSearch() {
            //odstraň všechny
            ArrayList<SearchItem> items = new ArrayList<SearchItem>(adapter.getItems());
            for (SearchItem searchItem : items) {
                if(searchItem.getType() == SearchItem.SearchItemType.Gps)
                    adapter.getItems().remove(searchItem);
            }
        }

        public void close() {
            // Collapsing the search item runs its collapse listener, which hides this panel and
            // brings back the date spinner.
            searchMenuItem.collapseActionView();
        }

        public void hide() {
            TopSearchLayout.setVisibility(View.GONE);
        }


        public void show() {
            TopSearchLayout.setVisibility(View.VISIBLE);
        }
        public boolean isActive() {
            return TopSearchLayout.getVisibility() == View.VISIBLE;
        }

        /**
         * Runs on the UI thread, also for the address search, which the search Timer hands to it.
         */
        public synchronized void setIsCheckedByVehiclesTable() {
            //vynulovat
            for (SearchItem item: adapter.getItems()) {
                item.setChecked(false);
            }

            //zaznačit podle toho co je true
            for (VehicleTable vehicle : vehiclesTableAdapter.getItems()) {
                for (SearchItem searchItem : adapter.getItems()) {
                    boolean isCheckedForAdapter = searchItem.getType() == SearchItem.SearchItemType.Vehicle && searchItem.getVehicleId() == vehicle.getVehicleId() && vehicle.IsChecked;
                    if(isCheckedForAdapter){
                        searchItem.setChecked(true);
                    }
                }
            }

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }

        /**
         * A Vehicle row flips the matching table row's IsChecked and goes through
         * vehiclesSelectionChanged, then the table is re-sorted. A Gps row with a point centres
         * the map there at zoom 17.
         */
        private void initRecyclerView() {
            //recyclerview initialization
            LinearLayoutManager manager = new LinearLayoutManager(context);

            SearchRecyclerView.setLayoutManager(manager);
            ArrayList<SearchItem> vehicles = new ArrayList<>();

            adapter = new SearchRecyclerViewAdapter(context, vehicles);

            SearchRecyclerView.setAdapter(adapter);

            adapter.setOnClickListener(new IClickListener<SearchItem>() {
                @Override
                public void OnClick(SearchItem item) {
                    if(item.getType() == SearchItem.SearchItemType.Vehicle){
                        //pokud je v nalezených vozech
                        for (VehicleTable vehicle: vehiclesTableAdapter.getItems()) {
                            if(vehicle.getVehicleId() == item.getVehicleId()) {
                                vehicle.IsChecked = !vehicle.IsChecked;
                                vehiclesSelectionChanged(vehicle);
                                vehiclesTableAdapter.sort();
                                break;
                            }
                        }
                    }
                    if(item.getType() == SearchItem.SearchItemType.Gps){
                        if(item.getGeoPoint() != null) {
                            centerMap(item.getGeoPoint(), 17);
                        }
                    }
                }
            });
        }

        private void initViewVariables() {
            TopSearchLayout = rootView.findViewById(R.id.TopSearchLayout);
            SearchRecyclerView = rootView.findViewById(R.id.SearchRecyclerView);
            SearchProgressBarLayout = rootView.findViewById(R.id.SearchProgressBarLayout);
            NothingFoundLayout = rootView.findViewById(R.id.NothingFoundLayout);
        }
    }

    /**
     * Drives the custom interval panel. Date and time pickers edit dateFrom and dateTo, validate
     * keeps dateFrom no later than dateTo, and ok turns the pair into a new spinner entry.
     */
    private class TopIntervalController {
        private LinearLayout ChooseIntervalLinearLayout;
        private LinearLayout LinearLayoutChooseDateFrom;
        private LinearLayout LinearLayoutChooseTimeFrom;
        private LinearLayout LinearLayoutChooseDateTo;
        private LinearLayout LinearLayoutChooseTimeTo;

        private TextView TimeFromTextView;
        private TextView DateFromTextView;
        private TextView DateToTextView;
        private TextView TimeToTextView;
        private Button IntervalChooserCancelButton;
        private Button IntervalChooserOkButton;

        private DateTime dateFrom;
        private DateTime dateTo;

        private View rootView;
        private Context context;


        public TopIntervalController(Context context, View rootView) {
            this.rootView = rootView;
            this.context = context;
            initViewVariables();
            addEventListeners();

            hide();
            // Defaults to today 00:00 to 23:59. Seconds and millis are kept from the current time;
            // for example, created at 14:35:27 the start is 00:00:27.
            dateFrom = new DateTime().withHourOfDay(0).withMinuteOfHour(0);
            dateTo = new DateTime().withHourOfDay(23).withMinuteOfHour(59);
            validate();
            setTexts();
        }

        public void hide() {
            ChooseIntervalLinearLayout.setVisibility(View.GONE);
        }

        public void show() {
            ChooseIntervalLinearLayout.setVisibility(View.VISIBLE);
        }

        /**
         * Appends a new entry labelled "from - to" to the spinner and selects it, so every ok adds
         * one more entry. The new range also becomes selectedDateRange directly.
         */
        public void ok() {
            String format = Formats.DefaultDateTimeFormat;

            DateTimeFormatter fmt = DateTimeFormat.forPattern(format);

            String dateFromStr = fmt.print(dateFrom);
            String dateToStr = fmt.print(dateTo);

            String text = dateFromStr + " - " + dateToStr;

            DateRange customRange = new DateRange(text, dateFrom, dateTo);
            dateSelectorAdapter.getItems().add(customRange);
            dateSelectorAdapter.notifyDataSetChanged();

            //zobraz nově přidaný interval, jakoby se jednalo o něco vybraného
            int lastItemPosition = dateSelectorAdapter.getItems().size() - 1;
            DateSelectorSpinner.setSelection(lastItemPosition);

            selectedDateRange = customRange;
            hide();
        }

        public void cancel() {
            // Selecting entry 0 returns the spinner to the first range.
            DateSelectorSpinner.setSelection(0);
            hide();
        }

        public boolean isActive() {
            return ChooseIntervalLinearLayout.getVisibility() == View.VISIBLE;
        }

        /**
         * If from is after to, from is set equal to to; for example, from 18:00 with to 09:00 on
         * the same day becomes 09:00. dateTo is never moved.
         */
        private void validate(){
            if(dateFrom.getMillis() > dateTo.getMillis()){
                dateFrom = dateTo;
            }
        }

        private void setTexts(){
            DateFromTextView.setText(DateTimeUtils.INSTANCE.formatDate(dateFrom));
            TimeFromTextView.setText(DateTimeUtils.INSTANCE.formatTime(dateFrom));
            DateToTextView.setText(DateTimeUtils.INSTANCE.formatDate(dateTo));
            TimeToTextView.setText(DateTimeUtils.INSTANCE.formatTime(dateTo));
        }

        private void initViewVariables() {
            ChooseIntervalLinearLayout = rootView.findViewById(R.id.TopChooseIntervalLinearLayout);
            LinearLayoutChooseDateFrom = rootView.findViewById(R.id.LinearLayoutChooseDateFrom);
            LinearLayoutChooseTimeFrom = rootView.findViewById(R.id.LinearLayoutChooseTimeFrom);
            LinearLayoutChooseDateTo = rootView.findViewById(R.id.LinearLayoutChooseDateTo);
            LinearLayoutChooseTimeTo = rootView.findViewById(R.id.LinearLayoutChooseTimeTo);
            TimeFromTextView = rootView.findViewById(R.id.TimeFromTextView);
            DateFromTextView = rootView.findViewById(R.id.DateFromTextView);
            DateToTextView = rootView.findViewById(R.id.DateToTextView);
            TimeToTextView = rootView.findViewById(R.id.TimeToTextView);
            IntervalChooserCancelButton = rootView.findViewById(R.id.IntervalChooserCancelButton);
            IntervalChooserOkButton = rootView.findViewById(R.id.IntervalChooserOkButton);
        }


        private void addEventListeners() {
            IntervalChooserCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancel();
                }
            });

            IntervalChooserOkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ok();
                }
            });

            LinearLayoutChooseDateFrom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDatePickerFrom();
                }
            });

            LinearLayoutChooseTimeFrom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTimePickerFrom();
                }
            });

            LinearLayoutChooseDateTo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDatePickerTo();
                }
            });

            LinearLayoutChooseTimeTo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTimePickerTo();
                }
            });
        }

        private void showDatePickerFrom() {
            DateTime dt = dateFrom;
            int year = dt.getYear();
            // DatePickerDialog uses 0-based months and Joda uses 1-based months, hence -1 here and
            // +1 in the callback.
            int month = dt.getMonthOfYear() - 1;
            int day = dt.getDayOfMonth();

            DatePickerDialog datePickerDialog = new DatePickerDialog(context,
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year2,
                                              int monthOfYear, int dayOfMonth) {

                            // Only the date changes; the hour and minute already set are kept.
                            dateFrom = dateFrom.withYear(year2).withMonthOfYear(monthOfYear+1).withDayOfMonth(dayOfMonth);
                            validate();
                            setTexts();
                        }
                    }, year, month, day);
            //date from can't be after date to
            DatePicker pickerFrom = datePickerDialog.getDatePicker();
            // The picker cannot go past dateTo's date, so a picked start date never lies after the
            // end date.
            pickerFrom.setMaxDate(dateTo.getMillis());
            datePickerDialog.show();
        }

        private void showDatePickerTo() {
            DateTime dt = dateTo;
            int year = dt.getYear();
            int month = dt.getMonthOfYear() - 1;
            int day = dt.getDayOfMonth();

            DatePickerDialog datePickerDialog = new DatePickerDialog(context,
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year2,
                                              int monthOfYear, int dayOfMonth) {

                            dateTo = dateTo.withYear(year2).withMonthOfYear(monthOfYear+1).withDayOfMonth(dayOfMonth);
                            validate();
                            setTexts();
                        }
                    }, year, month, day);
            //date to can't be before date from
            DatePicker pickerTo = datePickerDialog.getDatePicker();
            // The picker cannot go before dateFrom's date.
            pickerTo.setMinDate(dateFrom.getMillis());
            datePickerDialog.show();
        }

        private void showTimePickerFrom() {


            DateTime dt = dateFrom;
            int hour = dt.getHourOfDay();
            int minute = dt.getMinuteOfHour();

            TimePickerDialog timePickerDialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                    dateFrom = dateFrom.withHourOfDay(hourOfDay).withMinuteOfHour(minute);
                    validate();
                    setTexts();
                }
            }, hour, minute, true);
            timePickerDialog.show();
        }

        private void showTimePickerTo() {

            DateTime dt = dateTo;
            int hour = dt.getHourOfDay();
            int minute = dt.getMinuteOfHour();

            TimePickerDialog timePickerDialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                    dateTo = dateTo.withHourOfDay(hourOfDay).withMinuteOfHour(minute);
                    validate();
                    setTexts();
                }
            }, hour, minute, true);
            timePickerDialog.show();
        }
    }

    /**
     * With the search panel open, a map tap closes it and hides the toolbar and table. Otherwise
     * the tap toggles the toolbar and table together, and hiding them also cancels an open
     * interval chooser.
     */
    private void onMapClicked(){

        //pokud je otevřený TopSearchController, zavři
        if(topSearchController.isActive()){
            topSearchController.close();
            toolbar.setVisibility(View.GONE);
            setVehiclesTableVisibility(false);
            return;
        }

        //zobraz schovej toolbar
        if(toolbar.getVisibility() == View.VISIBLE){
            toolbar.setVisibility(View.GONE);
            setVehiclesTableVisibility(false);
            if(topIntervalController.isActive()) topIntervalController.cancel();
        }
        else{
            toolbar.setVisibility(View.VISIBLE);
            setVehiclesTableVisibility(true);
        }
    }

    /**
     * Registers an empty vehicle list before disconnecting, so no vehicle stays registered with
     * the hub.
     */
    private void disconnectSignalR()  {
        if(signalR != null){
            if(taSignalRHubProxy != null){
                taSignalRHubProxy.registerVehicles(new ArrayList<>());
            }
            signalR.disconnect();
        }
    }

    /**
     * Returns the activity itself as the Context for adapters, dialogs and dp conversions.
     */
    private Context getContext() {
        return this;
    }
}
