/*
 * Robolectric tests that drive TrashCollectionActivity for two modules, TrashCollection and
 * TrashCollectionLitterbin, against the server reached through StubSession. open signs in, picks
 * the module, builds the activity and waits for its first load. Each test then taps views and
 * moves spinners, and reads back spinner items, text views and the osmdroid Marker and Polyline
 * overlays on the MapView. Changes posted to the server arrive in the app over hub connections off
 * the main thread, so checks poll with waitFor and run due main-looper tasks with idle(). Tests
 * that change server state put it back in a finally block after close(), and two shadows
 * registered in @Config replace AbsSpinner.setSelection and Geocoder.getFromLocationName.
 */
package ixnorex.com.module_trash_collection;

import static ixnorex.com.testsupport.StubSession.post;
import static ixnorex.com.testsupport.StubSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsSpinner;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polyline;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ixnorex.com.core.controls.MapAccuracyOverlay;
import ixnorex.com.core.map.MapMarkerGenerator;
import ixnorex.com.core.models.Module.ModuleIdEnum;
import ixnorex.com.core.repositories.ModuleRepository;
import ixnorex.com.module_trash_collection.activities.TrashCollectionActivity;
import ixnorex.com.module_trash_collection.helpers.StorageHelperTrash;
import ixnorex.com.testsupport.StubSession;
import stubserver.VehiclePositions;

/** The jobs of the trash collection module, run from its activity against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TrashCollectionActivityTest.DeviceSpinner.class, TrashCollectionActivityTest.HostGeocoder.class})
public class TrashCollectionActivityTest {

    // Short aliases for the two module ids every test opens.
    private static final ModuleIdEnum WASTE = ModuleIdEnum.TrashCollection, LITTERBIN = ModuleIdEnum.TrashCollectionLitterbin;
    // Positions of entries in the date spinner; CHOOSE is the entry that opens the date picker.
    private static final int TODAY = 0, YESTERDAY = 1, DAY_BEFORE_YESTERDAY = 2, CHOOSE = 5;
    // the places of route 101 (collection 9101 today)
    private static final GeoPoint SOKOLOVSKA = new GeoPoint(50.0905, 14.4415), KRIZIKOVA = new GeoPoint(50.0928, 14.452),
            THAMOVA = new GeoPoint(50.096, 14.4585), ZENKLOVA_30 = new GeoPoint(50.101, 14.458), ZENKLOVA_52 = new GeoPoint(50.105, 14.468);

    // The application context, used for the stored sort settings and the location service.
    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<TrashCollectionActivity> controller;
    private TrashCollectionActivity activity;
    private MapView map;

    @After
    public void close() {
        // Pausing, stopping and destroying ends the activity before the next one is built; nulling
        // the controller makes a second call harmless, and open relies on that.
        if (controller != null) controller.pause().stop().destroy();
        controller = null;
        idle(); // delivers what a hub posted to the main looper (EventBus's main poster waits for it)
    }

    @Test
    public void datesAndCollectionsLoadForBothModules() throws Exception {
        open(WASTE);
        assertEquals("Dnes", selected(R.id.DateSpinner));
        // Today has two collections and two vehicles.
        assertEquals(List.of("101", "102"), items(R.id.CollectionNamesSpinner));
        assertEquals(List.of("1AB 0777", "2AC 4521"), items(R.id.CollectionRZSpinner));
        // The first load selects collection 101 with the second plate, at progress 3 / 10.
        assertCollection("101", "2AC 4521", "Jan Novák", "3 / 10");
        assertEquals(5, placeMarkers().size());

        // by the vehicle's plate, which is then remembered and offered first
        select(R.id.CollectionRZSpinner, 0);
        // Choosing a plate switches to the collection that vehicle runs, with its own driver and
        // progress.
        assertCollection("102", "1AB 0777", "Petr Svoboda", "2 / 4");
        assertEquals(3, placeMarkers().size());
        select(R.id.DateSpinner, YESTERDAY);
        // Yesterday's list puts 102 first, the collection of the plate chosen just before.
        assertEquals(List.of("102", "101"), items(R.id.CollectionNamesSpinner));
        assertCollection("102", "1AB 0777", "Petr Svoboda", "3 / 4");

        // another collection and, before it has loaded, another day: the late answer is dropped
        spinner(R.id.CollectionNamesSpinner).setSelection(1);
        // No idle runs between the two calls, so the collection's load is still outstanding when
        // the day changes.
        spinner(R.id.DateSpinner).setSelection(TODAY);
        idle();
        waitLoaded();
        // Only today's answer for 101 may end up shown.
        assertCollection("101", "2AC 4521", "Jan Novák", "3 / 10");

        // a day from the picker; a cancelled picker goes back to it
        LocalDate weekAgo = LocalDate.now().minusDays(7);
        // The CHOOSE entry opens a DatePickerDialog, reached as the latest dialog.
        spinner(R.id.DateSpinner).setSelection(CHOOSE);
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, hence the minus one.
        picker.updateDate(weekAgo.getYear(), weekAgo.getMonthValue() - 1, weekAgo.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        waitLoaded();
        // After a pick, the spinner shows the chosen day in d.M.yyyy form in place of an entry
        // name.
        String day = weekAgo.format(DateTimeFormatter.ofPattern("d.M.yyyy"));
        assertEquals(day, selected(R.id.DateSpinner));
        assertCollection("101", "2AC 4521", "Jan Novák", "5 / 10");
        spinner(R.id.DateSpinner).setSelection(CHOOSE);
        idle();
        // Cancelling the picker keeps the day picked before rather than showing the CHOOSE entry.
        ShadowDialog.getLatestDialog().cancel();
        idle();
        assertEquals(day, selected(R.id.DateSpinner));

        // Opening again closes this activity and builds a new one for the litter-bin module.
        open(LITTERBIN);
        assertEquals(List.of("K1"), items(R.id.CollectionNamesSpinner));
        assertCollection("K1", "1AB 0777", "Eva Dvořáková", "3 / 5");
        // The litter-bin collection has two places.
        assertEquals(2, placeMarkers().size());
    }

    @Test
    public void placesAsMarkersTheTrackWithItsArrowAndTheCounts() throws Exception {
        open(WASTE);
        // colour by served state, hat by change / extra / substitute, the defect mark drawn on
        assertEquals("#8b572a #4d4b49 false", look(marker(SOKOLOVSKA)));
        assertEquals("#76a52d #4d4b49 false", look(marker(KRIZIKOVA)));
        assertEquals("#d00019 #f5a623 false", look(marker(THAMOVA)));
        // This icon is checked only for its drawable type, since look() matches only drawables
        // held by MapMarkerGenerator.
        assertTrue(marker(ZENKLOVA_30).getIcon() instanceof BitmapDrawable);
        assertEquals("#d00019 #8cb1de false", look(marker(ZENKLOVA_52)));
        // served / total by ContainerCount (2 + 1 of 2 + 1 + 3 + 1 + 2), the added container 4006 left out
        ProgressBar progress = activity.findViewById(R.id.ServedContainersProgressBar);
        // The bar's max and progress are the two numbers of the "3 / 10" text.
        assertEquals(10, progress.getMax());
        assertEquals(3, progress.getProgress());
        // Not served is the total minus the served: 10 - 3 = 7.
        assertEquals("7", text(R.id.NotServedCountTextView));
        assertEquals("7 ▼", text(R.id.ChangesCountTextView));
        assertEquals(List.of("2", "3", "2"), List.of(text(R.id.BubbleSubstituteCountTextView),
                text(R.id.BubbleChangeCountTextView), text(R.id.BubbleExtraCountTextView)));

        // yesterday's run: the whole track of the watch window, the arrow on its newest fix, the map there
        select(R.id.DateSpinner, YESTERDAY);
        assertCollection("101", "2AC 4521", "Jan Novák", "10 / 10");
        LocalDate yesterday = LocalDate.now().minusDays(1);
        // The number of fixes the server holds for vehicle 12 yesterday between 5:00 and
        // 14:59:59.999. The drawn track must have exactly that many points, so no fix is dropped
        // or added.
        int fixes = fixes(12, yesterday, "5:00", "14:00");
        assertEquals(1, tracks().size());
        List<GeoPoint> track = tracks().get(0).getActualPoints();
        assertEquals(fixes, track.size());
        GeoPoint newest = track.get(track.size() - 1);
        Marker arrow = arrow();
        assertEquals(newest, arrow.getPosition());
        // The arrow points along the last segment, from the second-newest to the newest point,
        // within 0.01 degrees.
        assertEquals((float) track.get(track.size() - 2).bearingTo(newest), arrow.getRotation(), 0.01);
        // The camera moves with an animation, so the centre is read only after it has settled.
        settle();
        assertNear(newest, map.getMapCenter());
        // Zoom 15 for the vehicle, against 16 for a place row and 17 for a found address.
        assertEquals(15, map.getZoomLevelDouble(), 0.01);
    }

    @Test
    public void aMarkerOrARowOpensThePlaceWindowWithTheModulesColumnsAndATapOnTheMapClosesItOrTogglesTheTopRow() throws Exception {
        open(WASTE);
        tap(marker(THAMOVA));
        assertEquals("Thámova 8 - 3.", text(R.id.CollectionPlaceNameTextView));
        // The first container row of the tapped place.
        View row = containerRow(0);
        assertEquals("Škola Thámova", text(row, R.id.CustomerTextView));
        assertEquals("Ne", text(row, R.id.CollectedTextView));
        assertEquals("nová smlouva", text(row, R.id.PLAContractItemNote));
        // The waste module shows the customer column and hides the description one; the litter-bin
        // module does the reverse, as checked further down.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.HeaderTextViewCustomer).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.HeaderTextViewDescription).getVisibility());
        assertTrue(look(marker(SOKOLOVSKA)).endsWith("true")); // the others fade

        // a row of the places list: the list closes, the map zooms to the place and opens its window
        activity.findViewById(R.id.ShowHideListLinearLayout).performClick();
        // The row's root view carries the click handler.
        placeRow("Křižíkova 45 - 2.").findViewById(R.id.RootRelativeLayout).performClick();
        settle();
        // Picking a row closes the places list.
        assertEquals(View.GONE, activity.findViewById(R.id.CollectionDetailLayout).getVisibility());
        assertEquals("Křižíkova 45 - 2.", text(R.id.CollectionPlaceNameTextView));
        assertNear(KRIZIKOVA, map.getMapCenter());
        assertEquals(16, map.getZoomLevelDouble(), 0.01);

        open(LITTERBIN);
        // Any marker of the litter-bin module will do; the first one here is its first place.
        tap(placeMarkers().get(0));
        assertEquals("Stromovka - vstup", text(R.id.CollectionPlaceNameTextView));
        assertEquals("Ano", text(containerRow(0), R.id.CollectedTextView));
        assertEquals(View.GONE, activity.findViewById(R.id.HeaderTextViewCustomer).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.HeaderTextViewDescription).getVisibility());

        // a tap on the map closes the window; then it hides and shows the top row
        View topRow = activity.findViewById(R.id.CollectionRowMenuLinearLayout), open = activity.findViewById(R.id.OpenCollectionRowLinearLayout);
        // A tap near the bottom-left corner of the map, away from markers. The first tap closes
        // the place window, whose views then leave the tree, so findViewById returns null. The
        // next two taps hide and then restore the top row.
        tapAt(10, map.getHeight() - 10);
        assertNull(activity.findViewById(R.id.CollectionPlaceNameTextView));
        assertEquals(View.VISIBLE, topRow.getVisibility());
        tapAt(10, map.getHeight() - 10);
        assertEquals(View.INVISIBLE, topRow.getVisibility());
        assertEquals(View.VISIBLE, open.getVisibility());
        tapAt(10, map.getHeight() - 10);
        assertEquals(View.VISIBLE, topRow.getVisibility());
        assertEquals(View.GONE, open.getVisibility());
    }

    @Test
    public void thePlacesListSortsByAHeaderBothWaysAndKeepsTheSort() throws Exception {
        open(WASTE);
        activity.findViewById(R.id.ShowHideListLinearLayout).performClick();
        idle();
        // The default sort is by place name, ascending, marked by the ▲ prefix.
        assertEquals("▲ Místo svozu", text(R.id.CollectionDetailTableHeaderTextViewCollectionPlace));
        assertEquals(List.of("Křižíkova 45 - 2.", "Sokolovská 120 - 1.", "Thámova 8 - 3.", "Zenklova 30 - 4.", "Zenklova 52 - 5."), column(R.id.AkuTextView));

        TextView orientation = activity.findViewById(R.id.CollectionDetailTableHeaderTextViewAkuZip);
        orientation.performClick();
        idle();
        // Picking another header removes the mark from the previous one.
        assertEquals("Místo svozu", text(R.id.CollectionDetailTableHeaderTextViewCollectionPlace));
        assertEquals("▲ Č. or.", orientation.getText().toString());
        // House numbers sort as numbers, so 8 comes before 30 and 120 last, not in text order.
        assertEquals(List.of("8", "30", "45", "52", "120"), column(R.id.AkuZipTextView));
        // A second click on the same header reverses the order.
        orientation.performClick();
        idle();
        assertEquals("▼ Č. or.", orientation.getText().toString());
        assertEquals(List.of("120", "52", "45", "30", "8"), column(R.id.AkuZipTextView));
        // The sort type (7) and its direction (false, descending) are stored, read here with
        // defaults 0 and true.
        assertEquals(7, StorageHelperTrash.CollectionDetailTableSortType.get(context, 0));
        assertFalse(StorageHelperTrash.CollectionDetailTableSortDirection.get(context, true));

        // A new activity applies the stored sort before any header is clicked.
        open(WASTE);
        activity.findViewById(R.id.ShowHideListLinearLayout).performClick();
        assertEquals("▼ Č. or.", text(R.id.CollectionDetailTableHeaderTextViewAkuZip));
        assertEquals(List.of("120", "52", "45", "30", "8"), column(R.id.AkuZipTextView));
    }

    @Test
    public void theChangeBubbleAndTheFiltersThatFadeMarkersAndHideRows() throws Exception {
        open(WASTE);
        View overlay = collectionPanel().findViewById(R.id.BlackOverlay), bubble = activity.findViewById(R.id.ChangeBubbleLayout);
        // The changes count opens the bubble together with the dark overlay; a click on the
        // overlay closes both.
        activity.findViewById(R.id.ChangesCountTextView).performClick();
        assertEquals(View.VISIBLE, bubble.getVisibility());
        assertEquals(View.VISIBLE, overlay.getVisibility());
        overlay.performClick();
        assertEquals(View.GONE, bubble.getVisibility());
        assertEquals(View.GONE, overlay.getVisibility());

        activity.findViewById(R.id.ShowHideListLinearLayout).performClick();
        activity.findViewById(R.id.HighlightNotServedCheckBox).performClick();
        idle();
        // With the not-served filter, served place 2 leaves the list and its marker fades while
        // the others stay drawn normally.
        assertEquals(List.of("1", "3", "4", "5"), placeNumbers());
        assertTrue(look(marker(KRIZIKOVA)).endsWith("true"));
        assertTrue(look(marker(THAMOVA)).endsWith("false"));

        activity.findViewById(R.id.TrashTypeFiltersBottomLayout).performClick();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.TrashTypeFiltersBubbleLayout).getVisibility());
        Map<String, String> counts = new HashMap<>();
        RecyclerView types = activity.findViewById(R.id.TrashTypeFiltersRecyclerView);
        // Only the attached rows are read; the count box holds how many containers of that type
        // there are.
        for (int i = 0; i < types.getChildCount(); i++) {
            counts.put(text(types.getChildAt(i), R.id.TrashTypeFilterCheckBox), text(types.getChildAt(i), R.id.TrashTypeContainersCountTextView));
        }
        // Map.of compares without order, so the order of the rows does not matter here.
        assertEquals(Map.of("Směsný odpad", "7", "Papír", "3", "Plast", "1"), counts);

        // A trash type narrows the not-served filter further, so both conditions must hold.
        trashType("Papír").performClick(); // not served and paper
        idle();
        assertEquals(List.of("1", "5"), placeNumbers());
        assertTrue(((CheckBox) activity.findViewById(R.id.TrashTypeChangesCheckBox)).isChecked());
        // Switching not-served off and changes on leaves the places that are changed and carry
        // paper.
        activity.findViewById(R.id.HighlightNotServedCheckBox).performClick();
        activity.findViewById(R.id.HighlightChangesCheckBox).performClick(); // changed and paper
        idle();
        assertEquals(List.of("5"), placeNumbers());
        // A place that passes every filter is drawn normally; the others fade.
        assertTrue(look(marker(ZENKLOVA_52)).endsWith("false"));
        assertTrue(look(marker(THAMOVA)).endsWith("true"));
    }

    @Test
    public void anAddressFoundByTheGeocoderCentresTheMap() throws Exception {
        open(WASTE);
        activity.findViewById(R.id.SearchLinearLayout).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.screenSearchRowLayout).getVisibility());
        ((EditText) activity.findViewById(R.id.SearchEditText)).setText("Thám");
        ((EditText) activity.findViewById(R.id.SearchEditText)).setText("Thámova");
        // A real pause before polling the results list.
        Thread.sleep(1200);
        RecyclerView results = activity.findViewById(R.id.SearchRecyclerView);
        waitFor("the addresses", () -> results.getVisibility() == View.VISIBLE && results.getChildCount() == 1);
        assertEquals("Thámova 8", text(results.getChildAt(0), ixnorex.com.core.R.id.TitleTextView));
        results.getChildAt(0).findViewById(ixnorex.com.core.R.id.RootLinearLayout).performClick();
        settle();
        // The map centres on the address's coordinates, not on the nearby place marker.
        assertNear(new GeoPoint(50.0962, 14.4583), map.getMapCenter());
        assertEquals(17, map.getZoomLevelDouble(), 0.01);
        // The back button closes the search row.
        activity.findViewById(R.id.BackButtonLinearLayot).performClick();
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.screenSearchRowLayout).getVisibility());
    }

    @Test
    public void myPositionFollowMeAndDarkenTheMapFromTheFabMenu() throws Exception {
        open(LITTERBIN);
        // The location comes through Robolectric's LocationManager shadow.
        gps(50.0755, 14.4378);
        // My position centres at zoom 15 and closes the FAB menu.
        fab(R.id.FabButtonMyPosition);
        assertNear(new GeoPoint(50.0755, 14.4378), map.getMapCenter());
        assertEquals(15, map.getZoomLevelDouble(), 0.01);
        assertEquals(View.GONE, activity.findViewById(R.id.FabMenuLinearLayout).getVisibility());

        fab(R.id.FabCheckBoxFollowLocation);
        // Following keeps the user's zoom: after a new fix the map recentres and stays at 13.
        map.getController().setZoom(13.0);
        gps(50.08, 14.42);
        assertNear(new GeoPoint(50.08, 14.42), map.getMapCenter());
        assertEquals(13, map.getZoomLevelDouble(), 0.01);

        // Darkening sets a colour matrix filter on the tiles overlay, and a second tap clears it.
        fab(R.id.FabCheckBoxDarkenMap);
        assertTrue(tilesFilter() instanceof ColorMatrixColorFilter);
        fab(R.id.FabCheckBoxDarkenMap);
        assertNull(tilesFilter());
    }

    @Test
    public void aReferenceTrajectoryIsDrawnDashedUnderTheTrackAndCleared() throws Exception {
        open(WASTE);
        // This item opens a dialog listing earlier runs of the collection.
        fab(R.id.FabCheckBoxReferenceTrajectory);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView runs = dialog.findViewById(R.id.mainRecyclerView);
        waitFor("the earlier runs", () -> runs.getChildCount() == 2);
        String yesterday = LocalDate.now().minusDays(1).format(DateTimeFormatter.ofPattern("d.M.yyyy"));
        // The newest earlier run is yesterday's complete one (10/10).
        assertEquals(List.of("101", yesterday, "2AC 4521", "Jan Novák", "10/10"), List.of(text(runs.getChildAt(0), R.id.TextViewCollection),
                text(runs.getChildAt(0), R.id.TextViewDate), text(runs.getChildAt(0), R.id.TextViewRz),
                text(runs.getChildAt(0), R.id.TextViewDriver), text(runs.getChildAt(0), R.id.TextViewPercentage)));
        // The second run is the one from a week ago, at 5/10 as shown on that day.
        assertEquals("5/10", text(runs.getChildAt(1), R.id.TextViewPercentage));

        runs.getChildAt(1).findViewById(R.id.RootRelativeLayout).performClick();
        // The reference track goes in at index 0 so that it is drawn under everything; two
        // polylines then exist.
        waitFor("the reference track", () -> map.getOverlays().get(0) instanceof Polyline && tracks().size() == 2);
        assertFalse(dialog.isShowing());
        Polyline reference = (Polyline) map.getOverlays().get(0);
        assertEquals(Color.MAGENTA, reference.getOutlinePaint().getColor());
        assertTrue(reference.getOutlinePaint().getPathEffect() instanceof DashPathEffect);
        // The reference holds every fix of the week-ago watch window.
        assertEquals(fixes(12, LocalDate.now().minusDays(7), "5:00", "14:00"), reference.getActualPoints().size());
        assertEquals("Referenční trajektorie (101)", text(R.id.FabReferenceTrajectoryTextView));

        // Tapping the item again removes the reference and resets the label.
        fab(R.id.FabCheckBoxReferenceTrajectory);
        assertFalse(map.getOverlays().contains(reference));
        assertEquals("Referenční trajektorie", text(R.id.FabReferenceTrajectoryTextView));
    }

    @Test
    public void liveChangesOfTheCollectionItsContainersAndTheVehicleWhichTheMapCanFollow() throws Exception {
        open(WASTE);
        try {
            // L11Hub: the whole collection, here with another driver
            changeUntilPushed("{\"CollectionId\":9101,\"DriverName\":\"Karel Nový\"}", 1);
            waitFor("the new driver", () -> text(R.id.DriverNameTextView).equals("Karel Nový"));
            // CollectionHub: containers collected or not; the count goes by ContainerCount (3 of 4004)
            // and leaves out the added container 4006
            changeUntilPushed(containers(9101, "{\"ContainerGroupId\":4004,\"IsCollected\":true},{\"ContainerGroupId\":4006,\"IsCollected\":false}"), 2);
            // Container group 4004 counts 3 containers, so the progress rises from 3 to 6; group
            // 4006 is the added one and is not counted.
            waitFor("the new count", () -> text(R.id.ServedContainersProgressTextView).equals("6 / 10"));
            // Not served is 10 - 6 = 4.
            assertEquals("4", text(R.id.NotServedCountTextView));
            // The place of 4004 takes the served circle colour seen on KRIZIKOVA, and its hat
            // stays the same.
            assertEquals("#76a52d #f5a623 false", look(marker(THAMOVA)));
            // PositionSenderHub: a new fix extends the track and moves the arrow, the map stays
            map.getController().setCenter(SOKOLOVSKA);
            map.getController().setZoom(14.0);
            // The track may not exist yet, so the count before the fix starts at 0.
            int before = tracks().isEmpty() ? 0 : tracks().get(0).getActualPoints().size();
            GeoPoint reported = new GeoPoint(50.1, 14.46);
            fixUntilShown(12, reported);
            assertTrue(tracks().get(0).getActualPoints().size() > before);
            settle();
            assertNear(SOKOLOVSKA, map.getMapCenter());
            // following the vehicle: the map goes to its newest fix and to each one that arrives
            fab(R.id.FabCheckBoxFollowVehicleLocation);
            assertNear(reported, map.getMapCenter());
            GeoPoint next = new GeoPoint(50.0975, 14.46);
            fixUntilShown(12, next);
            settle();
            assertNear(next, map.getMapCenter());
            // Following moves the centre but keeps the zoom set by hand.
            assertEquals(14, map.getZoomLevelDouble(), 0.01);
        } finally {
            close(); // first, so that no push of the restored state is left for the next test's main looper
            // Puts back the driver and container states that the other tests expect.
            change("{\"CollectionId\":9101,\"DriverName\":\"Jan Novák\",\"Containers\":[{\"ContainerGroupId\":4004,\"IsCollected\":false},{\"ContainerGroupId\":4006,\"IsCollected\":true}]}");
        }
    }

    // --- the rules the jobs rest on --------------------------------------------------------------

    @Test
    public void aPushForAnotherCollectionLeavesTheShownOneAlone() throws Exception {
        open(WASTE);
        // Waiting for one push makes sure the app has registered for collection 9101 before the
        // day changes.
        changeUntilPushed("{\"CollectionId\":9101,\"DriverName\":\"Jan Novák\"}", 1); // registered for 9101
        // Two days back has no collection, so the spinner is empty.
        select(R.id.DateSpinner, DAY_BEFORE_YESTERDAY);
        assertEquals(List.of(), items(R.id.CollectionNamesSpinner));
        activity.findViewById(R.id.HighlightNotServedCheckBox).performClick(); // no collection: nothing to fade
        try {
            // The server still pushes to at least one connection, yet nothing may be shown.
            assertTrue(changeUntilPushed(containers(9101, "{\"ContainerGroupId\":4002,\"IsCollected\":true}"), 1) >= 1);
            // Looper time and real time both pass, so a late-posted handler would have run before
            // the checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(500);
            idle();
            assertEquals("--", text(R.id.ServedContainersProgressTextView));
            assertEquals("--", text(R.id.DriverNameTextView));
            assertTrue(placeMarkers().isEmpty());
            assertTrue(tracks().isEmpty());
        } finally {
            close(); // first, so that no push of the restored state is left for the next test's main looper
            change(containers(9101, "{\"ContainerGroupId\":4002,\"IsCollected\":false}"));
        }
    }

    @Test
    public void theMapPausedAndResumedKeepsOneAccuracyCircle() throws Exception {
        open(WASTE);
        select(R.id.DateSpinner, DAY_BEFORE_YESTERDAY); // no collection, so no load redraws the map
        // Each pause and resume cycle must not add another accuracy overlay; two cycles would show
        // a second or third one.
        controller.pause().resume();
        controller.pause().resume();
        int circles = 0;
        for (Overlay o : map.getOverlays()) if (o instanceof MapAccuracyOverlay) circles++;
        assertEquals(1, circles);
    }

    // ---------------------------------------------------------------------------------------------

    /** Signed in, the module's tile tapped on the dashboard: the activity shows today's first collection. */
    private void open(ModuleIdEnum module) throws Exception {
        // Ends any activity left open, so two activities are never open at once.
        close();
        StubSession.signIn(context);
        // Location permission is granted so the activity can use location without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The module is stored statically before the activity is built, since setup creates it
        // right away.
        TrashCollectionActivity.setSelectedModule(ModuleRepository.INSTANCE.getModule(module));
        // setup takes the activity through create, start and resume and makes it visible.
        controller = Robolectric.buildActivity(TrashCollectionActivity.class).setup();
        activity = controller.get();
        map = activity.findViewById(R.id.map);
        waitLoaded();
        idle(); // a frame, as a user's first tap comes after one: the spinners report the selections the load made
    }

    // The load ends when the loading bar is gone and either the progress text is set or the day
    // has no collections at all.
    private void waitLoaded() {
        waitFor("the load", () -> activity.findViewById(R.id.LoadingBarRelativeLayout).getVisibility() == View.GONE
                && (!text(R.id.ServedContainersProgressTextView).equals("--") || items(R.id.CollectionNamesSpinner).isEmpty()));
    }

    private void select(int spinner, int position) {
        // With DeviceSpinner the change is reported only after layout, so idle() is needed before
        // waiting for the load.
        spinner(spinner).setSelection(position);
        idle();
        waitLoaded();
    }

    private void assertCollection(String number, String plate, String driver, String progress) {
        // a dropped late answer hides the loading bar too, so the wait ends on the collection's own answer
        waitFor("the progress " + progress, () -> text(R.id.ServedContainersProgressTextView).equals(progress));
        assertEquals(number, selected(R.id.CollectionNamesSpinner));
        assertEquals(plate, selected(R.id.CollectionRZSpinner));
        assertEquals(driver, text(R.id.DriverNameTextView));
        assertEquals(progress, text(R.id.ServedContainersProgressTextView));
    }

    private static void idle() {
        // With Robolectric's paused main looper, this runs the tasks due within the next 20 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Lets the map's animations end. */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private static void assertNear(GeoPoint expected, org.osmdroid.api.IGeoPoint actual) {
        // The tolerance of 5e-4 degrees is about 55 m of latitude.
        assertEquals(expected.getLatitude(), actual.getLatitude(), 5e-4);
        assertEquals(expected.getLongitude(), actual.getLongitude(), 5e-4);
    }

    private String text(int id) {
        // Searches the whole view tree of the activity's window.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private Spinner spinner(int id) {
        return activity.findViewById(id);
    }

    private String selected(int id) {
        // String.valueOf turns a missing selection into "null" instead of throwing.
        return String.valueOf(spinner(id).getSelectedItem());
    }

    private List<String> items(int id) {
        List<String> items = new ArrayList<>();
        Spinner spinner = spinner(id);
        // The adapter is checked on every pass, so a spinner without one yields an empty list.
        for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) items.add(String.valueOf(spinner.getAdapter().getItem(i)));
        return items;
    }

    private View collectionPanel() {
        return activity.findViewById(R.id.CollectionFrameLayout);
    }

    private List<Marker> markers() {
        List<Marker> markers = new ArrayList<>();
        for (Overlay o : map.getOverlays()) if (o instanceof Marker) markers.add((Marker) o);
        return markers;
    }

    private List<Polyline> tracks() {
        List<Polyline> tracks = new ArrayList<>();
        for (Overlay o : map.getOverlays()) if (o instanceof Polyline) tracks.add((Polyline) o);
        return tracks;
    }

    /** The vehicle's direction arrow: the marker on the newest point of the track. */
    private Marker arrow() {
        // The last polyline is used because a reference track sits at index 0; the arrow is the
        // marker at exactly the newest point.
        List<GeoPoint> track = tracks().get(tracks().size() - 1).getActualPoints();
        for (Marker m : markers()) if (m.getPosition().equals(track.get(track.size() - 1))) return m;
        throw new AssertionError("no arrow");
    }

    private List<Marker> placeMarkers() {
        List<Marker> places = markers();
        // The arrow is removed only when the vehicle's track has points, since arrow() would
        // otherwise fail.
        if (!tracks().isEmpty() && !tracks().get(tracks().size() - 1).getActualPoints().isEmpty()) places.remove(arrow());
        return places;
    }

    private Marker marker(GeoPoint place) {
        // Markers are matched by exact coordinate equality.
        for (Marker m : markers()) if (m.getPosition().equals(place)) return m;
        throw new AssertionError("no marker at " + place);
    }

    /** "circle hat faded" of a marker drawn from the SVG drop. */
    private static String look(Marker marker) {
        // The marker's icon is matched by identity against the generator's cached drawables, whose
        // keys are the option strings.
        for (Map.Entry<String, android.graphics.drawable.Drawable> e : MapMarkerGenerator.INSTANCE.getOptionToDrawableMap().entrySet()) {
            if (e.getValue() == marker.getIcon()) {
                String key = e.getKey();
                return field(key, "circleColor") + " " + field(key, "hatColor") + " " + field(key, "faded");
            }
        }
        throw new AssertionError("not a drop marker");
    }

    private static String field(String options, String name) {
        // Reads one value out of an option string. In "(circleColor=#a, hatColor=#b,
        // faded=false)", circleColor reads up to the next comma and gives "#a". The last field,
        // faded, has no comma after it, so it reads up to ")" and gives "false".
        int at = options.indexOf(name + "=") + name.length() + 1;
        return options.substring(at, options.indexOf(options.indexOf(',', at) < 0 ? ")" : ",", at));
    }

    /** The user taps the marker (panned into view). */
    private void tap(Marker marker) {
        // The marker is centred so that it lies inside the map's visible area.
        map.getController().setCenter(marker.getPosition());
        idle();
        Canvas canvas = new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888));
        // Drawing the markers onto an offscreen canvas works out their screen positions before the
        // touch is sent.
        for (Marker m : markers()) m.draw(canvas, map.getProjection());
        Point p = map.getProjection().toPixels(marker.getPosition(), null);
        // The tap lands 10 px above the anchor point, onto the icon.
        tapAt(p.x, p.y - 10);
    }

    private void tapAt(int x, int y) {
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Down and up are 50 ms apart; 500 ms of looper time lets a single-tap confirmation that
        // waits out the double-tap timeout fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private View containerRow(int index) {
        RecyclerView rows = activity.findViewById(R.id.ContainersRecyclerView);
        // The rows appear after the place window opens, so they are waited for.
        waitFor("the containers", () -> rows.getChildCount() > index);
        return rows.getChildAt(index);
    }

    private List<String> column(int id) {
        idle();
        RecyclerView rows = activity.findViewById(R.id.PlacesRecyclerView);
        List<String> column = new ArrayList<>();
        // Reads only the rows attached to the RecyclerView, meaning the ones laid out.
        for (int i = 0; i < rows.getChildCount(); i++) column.add(text(rows.getChildAt(i), id));
        return column;
    }

    /** The places shown in the list, by their number in the route, in order. */
    private List<String> placeNumbers() {
        List<String> numbers = new ArrayList<>();
        // A name such as "Thámova 8 - 3." gives "3": the text after the last space without the
        // trailing dot. The numbers are then sorted as text.
        for (String name : column(R.id.AkuTextView)) numbers.add(name.substring(name.lastIndexOf(' ') + 1, name.length() - 1));
        Collections.sort(numbers);
        return numbers;
    }

    private View placeRow(String name) {
        idle();
        RecyclerView rows = activity.findViewById(R.id.PlacesRecyclerView);
        for (int i = 0; i < rows.getChildCount(); i++) if (text(rows.getChildAt(i), R.id.AkuTextView).equals(name)) return rows.getChildAt(i);
        throw new AssertionError("no row " + name);
    }

    private View trashType(String name) {
        RecyclerView types = activity.findViewById(R.id.TrashTypeFiltersRecyclerView);
        for (int i = 0; i < types.getChildCount(); i++) {
            // Returns the checkbox itself, since it is the view that takes the click.
            if (text(types.getChildAt(i), R.id.TrashTypeFilterCheckBox).equals(name)) return types.getChildAt(i).findViewById(R.id.TrashTypeFilterCheckBox);
        }
        throw new AssertionError("no trash type " + name);
    }

    /** Opens the FAB menu and taps one of its items. */
    private void fab(int item) {
        activity.findViewById(R.id.FabMenuOpenButton).performClick();
        // The menu must be open before one of its items is tapped.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.FabMenuLinearLayout).getVisibility());
        activity.findViewById(item).performClick();
        settle();
    }

    private void gps(double lat, double lon) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        // The fix has an accuracy of 5 m and the current time.
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        settle();
    }

    private Object tilesFilter() throws Exception {
        // TilesOverlay keeps its colour filter in a private field, read here by reflection.
        java.lang.reflect.Field filter = org.osmdroid.views.overlay.TilesOverlay.class.getDeclaredField("currentColorFilter");
        filter.setAccessible(true);
        return filter.get(map.getOverlayManager().getTilesOverlay());
    }

    /** The fixes of the vehicle that the stand-in has in a watch window of that day. */
    private static int fixes(int vehicleId, LocalDate day, String from, String to) {
        String d = day.format(DateTimeFormatter.ofPattern("d.M.yyyy")) + " ";
        // The minute times are parsed without seconds, and adding 59_999 ms stretches the end to
        // the last millisecond of that minute, so "14:00" reaches 14:00:59.999.
        return StubSession.server().vehiclePositions.vehicleData(vehicleId, VehiclePositions.parse(d + from, VehiclePositions.WITHOUT_SECONDS),
                VehiclePositions.parse(d + to, VehiclePositions.WITHOUT_SECONDS) + 59_999).getAsJsonArray("GPSData").size();
    }

    /** The vehicle reports a fix (again, until the app has registered for its pushes) and the arrow shows it. */
    private void fixUntilShown(int vehicleId, GeoPoint fix) throws Exception {
        // Up to 20 posts, each followed by up to 20 polls 25 ms apart, so the whole attempt lasts
        // roughly 10 seconds at most. The fix is posted again because the vehicle reports it again
        // until the app has registered for its pushes.
        for (int i = 0; i < 20 && !shows(fix); i++) {
            post("StubVehiclePositions/AddFix", "{\"ID_VEHICLE\":" + vehicleId + ",\"Lat\":" + fix.getLatitude() + ",\"Long\":" + fix.getLongitude() + "}");
            for (int j = 0; j < 20 && !shows(fix); j++) {
                Thread.sleep(25);
                idle();
            }
        }
        assertTrue("the arrow at " + fix, shows(fix));
    }

    private boolean shows(GeoPoint fix) {
        // Checks the track's points first, since arrow() throws when there are none.
        return !tracks().isEmpty() && !tracks().get(tracks().size() - 1).getActualPoints().isEmpty() && arrow().getPosition().equals(fix);
    }

    private static String containers(int collectionId, String states) {
        return "{\"CollectionId\":" + collectionId + ",\"Containers\":[" + states + "]}";
    }

    /** Posts the change until that many hub connections got it (the app registers once connected); returns the count. */
    private static int changeUntilPushed(String change, int pushes) throws Exception {
        int pushed = 0;
        // Up to 50 tries 100 ms apart, about 5 seconds in all, while the app connects and
        // registers.
        for (int i = 0; i < 50 && pushed < pushes; i++) {
            pushed = change(change);
            if (pushed < pushes) {
                Thread.sleep(100);
                idle();
            }
        }
        assertTrue("pushed to " + pushes, pushed >= pushes);
        return pushed;
    }

    private static int change(String change) throws Exception {
        // The server answers with how many hub connections it pushed the change to, in its Pushes
        // field.
        return JsonParser.parseString(post("StubTrashCollection/Change", change)).getAsJsonObject().get("Pushes").getAsInt();
    }

    /** The device's spinner (Robolectric's reports every setSelection at once): a changed selection is reported after the layout. */
    @Implements(AbsSpinner.class)
    public static class DeviceSpinner extends ShadowAbsSpinner {
        @RealObject
        private AbsSpinner spinner;

        @Implementation
        @Override
        protected void setSelection(int position) {
            // The reflector's @Direct call runs the framework's own AbsSpinner.setSelection
            // instead of ShadowAbsSpinner's.
            reflector(Real.class, spinner).setSelection(position);
        }

        @ForType(AbsSpinner.class)
        interface Real {
            @Direct
            void setSelection(int position);
        }
    }

    /** The host's geocoder: it knows one address. */
    @Implements(Geocoder.class)
    public static class HostGeocoder {
        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults, double lowerLeftLatitude, double lowerLeftLongitude,
                                                    double upperRightLatitude, double upperRightLongitude) {
            List<Address> found = new ArrayList<>();
            // Any prefix of the one known address matches, an empty name included; maxResults and
            // the bounds are ignored, so at most one address comes back.
            if ("Thámova 8, Praha 8".startsWith(name)) {
                Address address = new Address(Locale.getDefault());
                address.setAddressLine(0, "Thámova 8");
                address.setAddressLine(1, "Praha 8");
                address.setLatitude(50.0962);
                address.setLongitude(14.4583);
                found.add(address);
            }
            return found;
        }
    }
}
