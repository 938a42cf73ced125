/*
 * Drives TrafficAnalysisActivity through its views in Robolectric against a session that
 * StubSession signs into. Each test starts from openSignedIn, which grants fine location, signs
 * in, sets the active module, builds the activity and waits for four vehicle rows. Actions go
 * through table rows, the range spinner, the seek bar, map taps and the FAB menu. Results are read
 * back from MapView overlays (Polyline tracks, markers, info windows) and from row views. Server
 * answers arrive in real time on other threads, so helpers combine waitFor polling with pause,
 * which sleeps and advances the main looper in small steps. postFix makes a vehicle report a new
 * fix, which gives reloads, resume and online mode fresh data.
 */
package ixnorex.com.module_traffic_analysis;

import static ixnorex.com.testsupport.StubSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polyline;
import org.osmdroid.views.overlay.infowindow.InfoWindow;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ixnorex.com.core.adapters.SearchRecyclerViewAdapter;
import ixnorex.com.core.controls.MapAccuracyOverlay;
import ixnorex.com.core.helpers.DateTimeUtils;
import ixnorex.com.core.helpers.GlobalVariables;
import ixnorex.com.core.models.Module;
import ixnorex.com.core.repositories.ModuleRepository;
import ixnorex.com.module_traffic_analysis.activities.TrafficAnalysisActivity;
import ixnorex.com.module_defects.DefectsJobsTest;
import ixnorex.com.testsupport.StubSession;

/** The jobs of the screen as the dashboard opens it (module 502), signed in against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TrafficAnalysisActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<TrafficAnalysisActivity> controller;
    private TrafficAnalysisActivity activity;
    private MapView map;
    private SeekBar seekBar;

    @Before
    public void openSignedIn() throws Exception {
        // Granted before the activity is built, so the activity already holds location permission
        // when it is created; the own-location test depends on it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        StubSession.signIn(context);
        // A global static set before setup(), so the activity is created with module 502 active.
        GlobalVariables.ActiveModule = ModuleRepository.INSTANCE.getModule(Module.ModuleIdEnum.TrafficAnalysis);
        controller = Robolectric.buildActivity(TrafficAnalysisActivity.class).setup();
        activity = controller.get();
        map = activity.findViewById(R.id.map);
        seekBar = activity.findViewById(R.id.SeekBar);
        // Every test assumes these four plates are present; later helpers such as row() fail if
        // one is missing.
        waitFor("the vehicle table", () -> table().getChildCount() == 4);
    }

    @After
    public void close() {
        // Stepping through pause, stop and destroy in lifecycle order leaves each test's activity
        // destroyed before the next test builds its own.
        controller.pause().stop().destroy();
    }

    @Test
    public void vehicleTableShowsLiveStateNewestFirstAndReloads() throws Exception {
        // newest data first (two vehicles drive, two stopped hours and days ago); green under 5 minutes
        assertEquals(java.util.Set.of("2AC 4521", "1AB 0777"), java.util.Set.copyOf(plates().subList(0, 2)));
        assertEquals(List.of("5A2 3310", "9T1 2020"), plates().subList(2, 4));
        assertTrue(green("2AC 4521") && green("1AB 0777"));
        assertFalse(green("5A2 3310") || green("9T1 2020"));
        // The last-online text is hours, minutes and seconds; this vehicle last reported about
        // three hours ago, so the hours read 03.
        assertTrue(text(row("5A2 3310"), R.id.LastOnlineDataTextView).matches("03 h \\d\\d m \\d\\d s"));
        assertFalse(text(row("9T1 2020"), R.id.StreetTextView).isEmpty());

        // a stopped vehicle reports again: the 10 s reload (first after 1 s) shows it green, in its street
        postFix(21, 50.1060, 14.4700);
        waitFor("the reload", () -> text(row("9T1 2020"), R.id.StreetTextView).equals("Zenklova"));
        assertTrue(green("9T1 2020"));
        // Once it reports again it sorts ahead of the vehicle that is still stopped.
        assertTrue(plates().indexOf("9T1 2020") < plates().indexOf("5A2 3310"));

        // checked first; pull-to-refresh stops spinning when the answer comes
        row("9T1 2020").performClick();
        row("5A2 3310").performClick();
        idle();
        assertEquals(List.of("9T1 2020", "5A2 3310"), plates().subList(0, 2));
        SwipeRefreshLayout refresh = activity.findViewById(R.id.swipeRefreshLayout);
        // Set to spinning first so the wait below has a true-to-false change to observe; otherwise
        // the condition would hold at once.
        refresh.setRefreshing(true);
        // The listener is called directly because Robolectric performs no real drag gesture.
        pullToRefresh(refresh);
        waitFor("the refresh", () -> !refresh.isRefreshing());
        // The checked state has to survive the table reload.
        assertTrue(((CheckBox) row("5A2 3310").findViewById(R.id.TableVehicleCheckBox)).isChecked());

        // a user without the module is refused (403) and logged out
        StubSession.signIn(context, "ridic", "heslo2");
        pullToRefresh(refresh);
        waitFor("the log-out", () -> activity.isFinishing());
        // Logging out starts the startup activity of the host app, which lives in another package.
        assertEquals("ixnorex.com.protank.activities.StartupActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void arrowTogglesTableAndMapTapHidesToolbarAndTableKeepingTheRange() {
        // as opened: the range spinner in the toolbar, no seek bar before a vehicle is shown
        assertEquals("60 minut", ((ixnorex.com.module_traffic_analysis.models.DateRange) spinner().getSelectedItem()).getTitle());
        assertEquals(View.GONE, activity.findViewById(R.id.SeekBarsLinearLayout).getVisibility());
        View arrow = activity.findViewById(R.id.OpenCloseVehiclesTableImageView);
        View table = activity.findViewById(R.id.VehiclesTableLinearLayout);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        arrow.performClick();
        assertEquals(View.GONE, table.getVisibility());
        arrow.performClick();
        assertEquals(View.VISIBLE, table.getVisibility());

        // A range other than the default is chosen so the check below proves that hiding the
        // toolbar does not reset it.
        spinner().setSelection(2); // "Dnes"
        idle();
        // One map tap hides both the toolbar and the table, and the next tap restores both.
        tapMap();
        assertEquals(View.GONE, toolbar.getVisibility());
        assertEquals(View.GONE, table.getVisibility());
        assertEquals(2, spinner().getSelectedItemPosition());
        tapMap();
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertEquals(View.VISIBLE, table.getVisibility());

        // back closes the table first, then the screen
        activity.onBackPressed();
        assertEquals(View.GONE, table.getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tappedRowsShowTheirTracksTogetherAndUncheckingRemovesOne() throws Exception {
        showVehicle("2AC 4521");
        Polyline first = tracks().get(0);
        // The first shown track is drawn in this blue, the second in red, and the row's highlight
        // view takes the same colour as its track.
        assertEquals(0xff4a90e2, first.getOutlinePaint().getColor());
        assertTrue(first.getActualPoints().size() >= 60); // a fix a minute, and those posted by other tests
        assertEquals(View.VISIBLE, activity.findViewById(R.id.SeekBarsLinearLayout).getVisibility());
        assertEquals(1, InfoWindow.getOpenedInfoWindowsOn(map).size()); // the end popup
        assertEquals(0xff4a90e2, highlight("2AC 4521"));

        showVehicle("1AB 0777");
        assertEquals(2, tracks().size());
        assertTrue(tracks().contains(first));
        assertEquals(0xffff0000, tracks().get(1).getOutlinePaint().getColor());
        assertEquals(2, InfoWindow.getOpenedInfoWindowsOn(map).size());

        // Clicking a checked row unchecks it, which removes only its track and hides its
        // highlight; the red track stays.
        row("2AC 4521").performClick();
        idle();
        assertEquals(1, tracks().size());
        assertEquals(0xffff0000, tracks().get(0).getOutlinePaint().getColor());
        assertEquals(View.INVISIBLE, row("2AC 4521").findViewById(R.id.HighlightColorView).getVisibility());

        // resuming refreshes the shown track (with a fix reported meanwhile) rather than drawing it twice
        controller.pause();
        GeoPoint reported = new GeoPoint(50.1, 14.45);
        postFix(7, reported.getLatitude(), reported.getLongitude());
        controller.resume();
        // The track must gain the new last point and still be a single polyline, not a second
        // copy.
        waitFor("the refresh", () -> lastPointIs(reported));
        assertEquals(1, tracks().size());
    }

    @Test
    public void rangeSpinnerReloadsShownVehiclesAndIntervalChooserAddsARange() {
        showVehicle("2AC 4521");
        // The seek bar maximum is the point count minus one, so adding one gives the number of
        // fixes in the last hour, kept as a baseline.
        int lastHour = seekBar.getMax() + 1;

        spinner().setSelection(3); // "Včera"
        // A whole day at one fix a minute is 1440 points; more than 1300 tells yesterday's track
        // apart from the last hour's.
        waitFor("yesterday's track", () -> tracks().size() == 1 && seekBar.getMax() + 1 > 1300);
        String yesterday = DateTimeUtils.INSTANCE.formatDate(new DateTime().minusDays(1));
        assertEquals(yesterday, text(activity.findViewById(R.id.CoordinatorLayout), R.id.SeekBarDateFromTextView));
        assertEquals("23:59", text(activity.findViewById(R.id.CoordinatorLayout), R.id.SeekBarTimeToTextView));
        // The progress sits at the end, so the current-time label shows the end of yesterday.
        assertTrue(text(activity.findViewById(R.id.CoordinatorLayout), R.id.SeekBarCurrentDateTextView).startsWith(yesterday + " 23:59"));

        // "Vybrat interval": from yesterday 0:00 (the From picker cannot pass To) to today 23:59
        spinner().setSelection(6);
        idle();
        View chooser = activity.findViewById(R.id.TopChooseIntervalLinearLayout);
        assertEquals(View.VISIBLE, chooser.getVisibility());
        activity.findViewById(R.id.LinearLayoutChooseDateFrom).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        DateTime endOfToday = new DateTime().withHourOfDay(23).withMinuteOfHour(59);
        // Both values are cut to whole minutes by dividing by 60000, so seconds and milliseconds
        // between the two clock reads do not matter.
        assertEquals(endOfToday.getMillis() / 60000, picker.getDatePicker().getMaxDate() / 60000);
        DateTime from = new DateTime().minusDays(1);
        // DatePicker months count from zero while Joda months count from one, hence the minus one.
        picker.updateDate(from.getYear(), from.getMonthOfYear() - 1, from.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        activity.findViewById(R.id.IntervalChooserOkButton).performClick();
        // Yesterday plus today up to now must yield more points than a full day plus the last
        // hour.
        waitFor("the interval's track", () -> seekBar.getMax() + 1 > 1300 + lastHour);
        assertEquals(View.GONE, chooser.getVisibility());
        assertEquals(7, spinner().getSelectedItemPosition());
        assertEquals(yesterday + " 0:00 - " + DateTimeUtils.INSTANCE.formatDate(new DateTime()) + " 23:59",
                ((ixnorex.com.module_traffic_analysis.models.DateRange) spinner().getSelectedItem()).getTitle());

        // cancelling the chooser goes back to "60 minut"
        spinner().setSelection(6);
        idle();
        activity.findViewById(R.id.IntervalChooserCancelButton).performClick();
        // A tolerance of two points allows for the hour window sliding while the test ran.
        waitFor("the last hour", () -> Math.abs(seekBar.getMax() + 1 - lastHour) <= 2);
        assertEquals(0, spinner().getSelectedItemPosition());
    }

    @Test
    public void seekBarPlaysBackTheMergedFixesOfTwoVehicles() {
        showVehicle("2AC 4521");
        showVehicle("1AB 0777");
        int count = tracks().get(0).getActualPoints().size() + tracks().get(1).getActualPoints().size();
        // The seek bar spans the merged fixes of both tracks. For example, 60 and 61 points give a
        // maximum of 120, and the thumb starts at the last fix.
        assertEquals(count - 1, seekBar.getMax());
        assertEquals(seekBar.getMax(), seekBar.getProgress());

        // stepping from the start: one timeline in time order, across both vehicles' popups
        seekBar.setProgress(0);
        View coordinator = activity.findViewById(R.id.CoordinatorLayout);
        View right = activity.findViewById(R.id.SeekBarStepRightImageView);
        DateTime previous = null;
        List<String> plates = new ArrayList<>();
        // Twenty steps right from the start must show times that never go backwards, each with a
        // position popup, and together they must visit both vehicles.
        for (int i = 0; i < 20; i++) {
            right.performClick();
            DateTime shown = DateTimeUtils.INSTANCE.parseDateTimeWithSeconds(text(coordinator, R.id.SeekBarCurrentDateTextView));
            assertTrue(previous == null || !shown.isBefore(previous));
            previous = shown;
            View popup = null;
            for (InfoWindow w : InfoWindow.getOpenedInfoWindowsOn(map)) {
                if (w instanceof ixnorex.com.core_traffic_analysis.controls.PositionInfoWindow) popup = w.getView();
            }
            assertNotNull(popup);
            assertTrue(text(popup, ixnorex.com.core_traffic_analysis.R.id.SpeedTextView).matches("\\d+ km/h"));
            plates.add(text(popup, ixnorex.com.core_traffic_analysis.R.id.RzTextView));
        }
        assertTrue(plates.contains("2AC 4521") && plates.contains("1AB 0777"));
        // A rotated Marker is the direction arrow, placed at the current fix.
        assertTrue(map.getOverlays().stream().anyMatch(o -> o instanceof org.osmdroid.views.overlay.Marker
                && ((org.osmdroid.views.overlay.Marker) o).getRotation() != 0));

        // a tap on a track jumps to its nearest fix: the direction arrow moves there (on a map widened
        // by closing the table, zoomed in, drawn)
        GeoPoint fix = tracks().get(1).getActualPoints().get(41);
        activity.findViewById(R.id.OpenCloseVehiclesTableImageView).performClick();
        idle();
        map.getController().setZoom(17.0);
        map.getController().setCenter(fix);
        // The map is drawn once into an offscreen bitmap so its projection matches this zoom and
        // centre before toPixels is used.
        map.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(map.getWidth(), map.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        android.graphics.Point at = map.getProjection().toPixels(fix, null);
        long t = SystemClock.uptimeMillis();
        // The tap lands one pixel off the fix, so the track must resolve it to the nearest point.
        tracks().get(1).onSingleTapConfirmed(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, at.x + 1, at.y, 0), map);
        assertTrue(map.getOverlays().stream().anyMatch(o -> o instanceof org.osmdroid.views.overlay.Marker
                && ((org.osmdroid.views.overlay.Marker) o).getPosition().equals(fix)));
        activity.findViewById(R.id.OpenCloseVehiclesTableImageView).performClick();

        // auto-zoom follows the fixes of both vehicles even from far away
        map.getController().setCenter(new GeoPoint(49.0, 17.0));
        ((CheckBox) activity.findViewById(R.id.FabCheckBoxAutoZoom)).setChecked(true);
        activity.findViewById(R.id.SeekBarStepLeftImageView).performClick();
        assertEquals(50.1, map.getMapCenter().getLatitude(), 0.2);
        assertEquals(14.45, map.getMapCenter().getLongitude(), 0.2);

        // a vehicle without fixes in the range leaves an empty timeline that a drag cannot break
        row("2AC 4521").performClick();
        row("1AB 0777").performClick();
        showVehicle("5A2 3310");
        assertTrue(tracks().get(0).getActualPoints().isEmpty());
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 0, true);
    }

    @Test
    public void onlineExtendsShownTracksLiveOnlyForRangesReachingNowAndOffStopsIt() throws Exception {
        showVehicle("2AC 4521");
        CheckBox online = activity.findViewById(R.id.FabCheckBoxOnline);
        online.setChecked(true);
        // the vehicle reports until the hub pushes its fix (the registration goes out off the main thread)
        GeoPoint reported = null;
        // Up to 40 fixes are posted, each 0.0005 degrees further north so that each one is
        // distinct. After each post the loop waits up to about ten pause steps for the hub to push
        // it.
        for (int i = 0; i < 40 && !lastPointIs(reported); i++) {
            reported = new GeoPoint(50.11 + i * 0.0005, 14.48);
            postFix(12, reported.getLatitude(), reported.getLongitude());
            for (int j = 0; j < 10 && !lastPointIs(reported); j++) pause(25);
        }
        assertTrue("pushed fix on the track", lastPointIs(reported));
        // The thumb stays at the end as live fixes are appended.
        assertEquals(seekBar.getMax(), seekBar.getProgress());
        // The vehicle reported moments ago, so the last-online text shows under ten seconds.
        assertTrue(text(row("2AC 4521"), R.id.LastOnlineDataTextView).matches("00 m 0\\d s"));
        for (InfoWindow w : InfoWindow.getOpenedInfoWindowsOn(map)) {
            if (w instanceof ixnorex.com.core_traffic_analysis.controls.EndPositionInfoWindow) {
                assertEquals(reported, ((ixnorex.com.core_traffic_analysis.controls.EndPositionInfoWindow) w).getGeoPoint());
            }
        }

        // a past range takes no live fixes
        spinner().setSelection(3); // "Včera"
        waitFor("yesterday's track", () -> tracks().size() == 1 && seekBar.getMax() + 1 > 1300);
        // With yesterday selected, a fix posted now must not change the point count within 800 ms.
        int size = tracks().get(0).getActualPoints().size();
        postFix(12, 50.2, 14.5);
        pause(800);
        assertEquals(size, tracks().get(0).getActualPoints().size());

        // off: unregistered and disconnected, no more fixes
        spinner().setSelection(0);
        // Fewer than 100 points separates the last-hour track from yesterday's roughly 1400.
        waitFor("the last hour", () -> tracks().size() == 1 && tracks().get(0).getActualPoints().size() < 100);
        online.setChecked(false);
        // Counted after online is switched off, so any later growth would come from a fix that
        // still arrived.
        size = tracks().get(0).getActualPoints().size();
        postFix(12, 50.21, 14.5);
        pause(800);
        assertEquals(size, tracks().get(0).getActualPoints().size());
    }

    @Test
    @Config(shadows = DefectsJobsTest.AddressBook.class) // the host's geocoder
    public void searchFindsVehiclesByPlateOrStreetAndAddressesAndAResultActs() {
        MenuItem search = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        search.expandActionView();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.TopSearchLayout).getVisibility());
        SearchView searchView = (SearchView) search.getActionView();
        RecyclerView results = activity.findViewById(R.id.SearchRecyclerView);

        String street = text(row("5A2 3310"), R.id.StreetTextView);
        // Three letters from inside the street name, upper-cased, check that search matches
        // streets regardless of case.
        searchView.setQuery(street.substring(1, 4).toUpperCase(), false);
        assertTrue(resultTitles(results).contains("5A2 3310"));
        // "0777" appears in only one plate, so exactly one result is expected.
        searchView.setQuery("0777", false);
        assertEquals(List.of("1AB 0777"), resultTitles(results));
        results.getChildAt(0).performClick();
        waitFor("the track", () -> tracks().size() == 1);
        assertTrue(((CheckBox) row("1AB 0777").findViewById(R.id.TableVehicleCheckBox)).isChecked());
        // a tap on a row whose result is just being removed is dropped
        View gone = results.getChildAt(0);
        ((SearchRecyclerViewAdapter) results.getAdapter()).getItems().clear();
        results.getAdapter().notifyDataSetChanged();
        gone.performClick();

        // 4+ characters also ask the geocoder, 1 s after the last change, around the map without a GPS fix
        searchView.setQuery("vodičkova", false);
        waitFor("the address", () -> resultTitles(results).contains("Vodičkova 681/12, Praha"));
        results.getChildAt(resultTitles(results).indexOf("Vodičkova 681/12, Praha")).performClick();
        // Choosing an address result centres the map on it at zoom 17.
        assertEquals(50.0807, map.getMapCenter().getLatitude(), 1e-4);
        assertEquals(17, map.getZoomLevelDouble(), 0.01);
        searchView.setQuery("Nowhere street", false);
        // Longer than the one-second delay after the last change, so the geocoder query has gone
        // out before the empty result is awaited.
        pause(1200);
        waitFor("nothing found", () -> activity.findViewById(R.id.NothingFoundLayout).getVisibility() == View.VISIBLE);

        // a tap on the map closes the search
        tapMap();
        assertEquals(View.GONE, activity.findViewById(R.id.TopSearchLayout).getVisibility());
    }

    @Test
    public void fabMenuAndOwnLocationFromGps() throws Exception {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(50.0755);
        fix.setLongitude(14.4378);
        fix.setAccuracy(12);
        fix.setTime(System.currentTimeMillis());
        // The shadow LocationManager delivers this fix to the activity's location listeners.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();
        MapAccuracyOverlay own = null;
        for (Overlay o : map.getOverlays()) {
            if (o instanceof MapAccuracyOverlay) {
                // Fails if a second accuracy overlay is found, so the fix must update a single
                // overlay.
                assertNull("one accuracy overlay", own);
                own = (MapAccuracyOverlay) o;
            }
        }
        assertEquals(50.0755, own.getLocation().getLatitude(), 1e-9);

        View fab = activity.findViewById(R.id.FabMenuOpenButton);
        View menu = activity.findViewById(R.id.FabMenuLinearLayout);
        fab.performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.BlackOverlay).getVisibility());
        // My-position closes the menu and centres the map on the GPS fix.
        activity.findViewById(R.id.FabButtonMyPosition).performClick();
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals(50.0755, map.getMapCenter().getLatitude(), 1e-3);
        assertEquals(14.4378, map.getMapCenter().getLongitude(), 1e-3);

        fab.performClick();
        ((CheckBox) activity.findViewById(R.id.FabCheckBoxDarkenMap)).setChecked(true);
        assertNotNull(tilesFilter());
        assertEquals(View.GONE, menu.getVisibility());
        fab.performClick();
        ((CheckBox) activity.findViewById(R.id.FabCheckBoxDarkenMap)).setChecked(false);
        assertNull(tilesFilter());
    }

    // ---------------------------------------------------------------------------------------------

    private Object tilesFilter() throws Exception {
        // The filter sits in a private field of the osmdroid tiles overlay, so it is read by
        // reflection.
        java.lang.reflect.Field filter = org.osmdroid.views.overlay.TilesOverlay.class.getDeclaredField("currentColorFilter");
        filter.setAccessible(true);
        return filter.get(map.getOverlayManager().getTilesOverlay());
    }

    private static void idle() {
        // Runs main-looper tasks that fall due within the next 20 ms of looper time, including
        // delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Lets the app run for a while (real time: the server and the hub answer on their threads). */
    private static void pause(long ms) {
        // Real time passes in 25 ms sleeps, and the looper is advanced after each one so answers
        // posted back to the main thread get handled.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // An interrupt ends the wait by failing the test rather than continuing early.
                throw new IllegalStateException(e);
            }
            idle();
        }
    }

    private RecyclerView table() {
        return activity.findViewById(R.id.TableVehiclesRecyclerView);
    }

    private Spinner spinner() {
        // The range spinner lives in the action bar's custom view, not in the activity layout.
        return activity.getSupportActionBar().getCustomView().findViewById(R.id.DateSelectorSpinner);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private List<String> plates() {
        List<String> plates = new ArrayList<>();
        // Reads plates from the attached row views in display order.
        for (int i = 0; i < table().getChildCount(); i++) plates.add(text(table().getChildAt(i), R.id.RzTextView));
        return plates;
    }

    private View row(String plate) {
        // Idles first so pending adapter and layout changes reach the rows before they are
        // searched.
        idle();
        for (int i = 0; i < table().getChildCount(); i++) {
            if (text(table().getChildAt(i), R.id.RzTextView).equals(plate)) return table().getChildAt(i);
        }
        throw new AssertionError("no row " + plate);
    }

    private boolean green(String plate) {
        // Compares the drawable resource the row's circle was inflated from.
        return shadowOf(row(plate).findViewById(R.id.OnlineCircleView).getBackground()).getCreatedFromResId() == R.drawable.circle_green;
    }

    private int highlight(String plate) {
        // The highlight background is expected to be a plain ColorDrawable; any other drawable
        // makes the cast fail.
        return ((android.graphics.drawable.ColorDrawable) row(plate).findViewById(R.id.HighlightColorView).getBackground()).getColor();
    }

    private List<Polyline> tracks() {
        List<Polyline> tracks = new ArrayList<>();
        // Collected in overlay order, so index 0 is the earliest track added.
        for (Overlay o : map.getOverlays()) if (o instanceof Polyline) tracks.add((Polyline) o);
        return tracks;
    }

    private boolean lastPointIs(GeoPoint point) {
        // Only the first track is checked. A null point gives false, which lets the online loop
        // start with no reported fix.
        List<GeoPoint> points = tracks().isEmpty() ? List.of() : tracks().get(0).getActualPoints();
        return point != null && !points.isEmpty() && points.get(points.size() - 1).equals(point);
    }

    /** A tap on the row, then the track's load has ended. */
    private void showVehicle(String plate) {
        // The count is taken before the click, so the wait expects exactly one new track; clicking
        // an already checked row would remove one and time out.
        int before = tracks().size();
        row(plate).performClick();
        waitFor(plate + "'s track", () -> tracks().size() == before + 1);
    }

    private void tapMap() {
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point form a single tap.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        // 500 ms of looper time exceeds the platform's default double-tap timeout, so the
        // single-tap confirmation can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** What a pull on the table does: the layout's refresh listener runs. */
    private static void pullToRefresh(SwipeRefreshLayout refresh) throws Exception {
        // The refresh listener is a private field of SwipeRefreshLayout, so it is read by
        // reflection.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
    }

    private static List<String> resultTitles(RecyclerView results) {
        // Idles first so the latest query's results are bound before the titles are read.
        idle();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < results.getChildCount(); i++) {
            titles.add(text(results.getChildAt(i), ixnorex.com.core.R.id.TitleTextView));
        }
        return titles;
    }

    /** A vehicle's GPS unit reports a fix now (the stand-in's endpoint for it). */
    static void postFix(int vehicleId, double lat, double lon) throws Exception {
        // The JSON body names the vehicle id with Lat and Long. Java's double-to-string conversion
        // always writes a dot as the decimal separator, whatever the locale.
        StubSession.post("StubVehiclePositions/AddFix", "{\"ID_VEHICLE\":" + vehicleId + ",\"Lat\":" + lat + ",\"Long\":" + lon + "}");
    }
}
