package ixnorex.com.module_defects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import ixnorex.com.core.auth.AuthStateManager;
import ixnorex.com.core.services.LocationService;
import ixnorex.com.module_defects.activities.DefectsActivity;
import ixnorex.com.module_defects.database.DbDataProvider;
import ixnorex.com.module_defects.models.to_send.DefDefect;
import ixnorex.com.module_defects.models.to_send.DefValue;
import ixnorex.com.module_defects.services.AlarmReceiver;
import ixnorex.com.module_defects.services.SyncService;
import ixnorex.com.testsupport.StubSession;

/** The defect jobs as the dashboard opens the module (709), signed in against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DefectsJobsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<DefectsActivity> controller;
    private DefectsActivity activity;

    @Before
    public void signedIn() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        StubSession.signIn(context);
        // the host binds the activity to the real LocationService
        Intent locationIntent = new Intent(context, LocationService.class);
        IBinder binder = Robolectric.buildService(LocationService.class).create().get().onBind(locationIntent);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                locationIntent, new ComponentName(context, LocationService.class), binder);
        DefectsActivity.Companion.setGpsLocation(null);
        DefectsActivity.Companion.setManualyEnteredLocation(null);
    }

    @After
    public void close() {
        if (controller != null) controller.pause().stop().destroy();
    }

    /** J2, J3, J5, J6, J11, J12, J13: catalogue, the road defect's form, saved with a GPS fix, uploaded by the sync. */
    @Test
    public void roadDefectIsFilledSavedAndUploaded() throws Exception {
        open();
        Spinner actions = activity.findViewById(R.id.toolbarSpinner);
        assertEquals("Závada na komunikaci", actions.getSelectedItem().toString());
        assertEquals(3, DbDataProvider.getActionsFromDb().size());
        assertEquals("Nová vpusť", actions.getItemAtPosition(2).toString());

        // the collections were never loaded today: the refresh dialog loads them all
        ShadowDialog.getLatestDialog().findViewById(R.id.DialogOkButton).performClick();
        LinearLayout fields = activity.findViewById(R.id.FieldsLayout);
        Spinner collections = fields.getChildAt(3).findViewById(R.id.collectionsSpinner);
        waitFor("today's collections", () -> collections.getCount() == 3);
        assertEquals("K-07", collections.getItemAtPosition(0).toString());
        Spinner works = fields.getChildAt(4).findViewById(R.id.spinner);
        waitFor("the works", () -> works.getCount() == 3);

        // 8 views: text, list, combobox (with search: 16 streets), collection, work, photo, combobox, text
        assertEquals(8, fields.getChildCount());
        ((EditText) fields.getChildAt(0).findViewById(R.id.valueEditText)).setText("Výtluk před domem");
        RecyclerView kinds = fields.getChildAt(1).findViewById(R.id.imagesRecyclerView);
        kinds.getChildAt(1).performClick();
        View streets = fields.getChildAt(2);
        assertTrue(streets.findViewById(R.id.searchLayout).isShown());
        ((EditText) streets.findViewById(R.id.searchEditText)).setText("vodi");
        assertEquals(1, ((Spinner) streets.findViewById(R.id.collectionSpinner)).getCount());
        assertFalse(fields.getChildAt(6).findViewById(R.id.searchLayout).isShown());
        works.setSelection(2);
        idle();

        // a GPS fix of 12 m: icon strength 3; a swipe queues the defect
        gpsFix(50.0808, 14.4251, 12);
        assertEquals(12f, DefectsActivity.Companion.getGpsLocation().getAccuracy(), 0);
        swipe(activity.findViewById(R.id.sendButton));
        waitFor("the toast", () -> "Přidáno do fronty k odeslání".equals(ShadowToast.getTextOfLatestToast()));
        List<DefDefect> queued = DefDefect.Database.get(" WHERE DefectId == 0 ");
        assertEquals(1, queued.size());
        assertEquals(1, queued.get(0).defValuesSaved);
        List<String> values = new ArrayList<>();
        for (DefValue v : DefValue.Database.get(" WHERE [local_defect_id] = " + queued.get(0).local_id)) values.add(v.ActionItemId + "=" + v.Value);
        assertTrue(values.toString(), values.containsAll(List.of("11=Výtluk před domem", "12=Propadlý kanál", "13=Vodičkova", "14=502|9101",
                "15=Čištění vpustí Praha 2", "18=Nová", "19=")));
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        waitFor("the unsent count", () -> toolbar.getMenu().findItem(R.id.nav_unsent_defects_count).isVisible());
        assertEquals("1", ((TextView) activity.findViewById(R.id.UnsentDefectsCountTextView)).getText().toString());
        // the form is empty again; the kind used once now shows as used
        waitFor("the new form", () -> ((EditText) fields.getChildAt(0).findViewById(R.id.valueEditText)).getText().length() == 0);

        // the sync: the alarm, its job, the upload; the stand-in has the defect once
        runSync();
        assertEquals(0, DefDefect.Database.get(" WHERE DefectId == 0 ").size());
        JsonObject defect = uploaded(queued.get(0).Guid);
        assertEquals(50.0808, defect.get("LatitudeFromGps").getAsDouble(), 1e-9);
        assertEquals(7, defect.getAsJsonArray("DefectValues").size());
    }

    // ---------------------------------------------------------------------------------------------

    private void open() {
        controller = Robolectric.buildActivity(DefectsActivity.class).setup();
        activity = controller.get();
        Spinner actions = activity.findViewById(R.id.toolbarSpinner);
        waitFor("the catalogue", () -> actions.getCount() == 3);
        waitFor("the form", () -> ((LinearLayout) activity.findViewById(R.id.FieldsLayout)).getChildCount() > 0);
    }

    private void gpsFix(double lat, double lon, float accuracy) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAccuracy(accuracy);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();
    }

    private static void swipe(View button) {
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, button.getWidth() - 1, 5, 0));
    }

    /** The host's part of a sync: the alarm fires, and the job it enqueued runs. */
    private void runSync() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        waitFor("the alarm", () -> alarms.peekNextScheduledAlarm() != null);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        idle();
        JobScheduler jobs = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo job = jobs.getPendingJob(1);
        assertNotNull("the sync job", job);
        assertEquals(SyncService.class.getName(), job.getService().getClassName());
        jobs.cancel(1);
        SyncService service = Robolectric.buildService(SyncService.class).create().get();
        Method work = SyncService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(service, new Intent());
        idle();
    }

    /** The stand-in's read-back of what the app uploaded: the one defect of this Guid. */
    private JsonObject uploaded(String guid) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(StubSession.baseUrl() + "Api/ProtankMobile/defects/uploadedDefects").openConnection();
        c.setRequestProperty("Authorization", "Bearer " + AuthStateManager.getInstance(context).getCurrent().getAccessToken());
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            JsonObject found = null;
            for (JsonElement d : JsonParser.parseString(s.next()).getAsJsonArray()) {
                if (!d.getAsJsonObject().get("Guid").getAsString().equals(guid)) continue;
                assertTrue("stored once", found == null);
                found = d.getAsJsonObject();
            }
            assertNotNull("uploaded " + guid, found);
            return found;
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private static void waitFor(String what, BooleanSupplier done) {
        try {
            for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
                Thread.sleep(25);
                idle();
            }
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        assertTrue("waited for " + what, done.getAsBoolean());
    }
}
