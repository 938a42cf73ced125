/*
 * Robolectric tests that drive DefectsActivity through whole defect jobs after StubSession.signIn.
 * They cover the three-action catalogue, each action's form, filling it in, saving with a GPS fix
 * or a hand-set map point, and the alarm-driven SyncService upload, read back through
 * StubSession.get. Before each test, the location binder is registered and the activity's statics,
 * the defect tables and JobIntentService's enqueuer map are reset. The helpers open, gpsFix,
 * swipe, tapMap, runSync and uploaded are the shared steps. The later tests each isolate one part,
 * such as the database upgrade, the camera screens, the drawing view, the image downloader or
 * EventBus clean-up.
 */
package ixnorex.com.module_defects;

import static ixnorex.com.testsupport.StubSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import com.otaliastudios.cameraview.controls.Flash;
import ixnorex.com.module_defects.activities.cameraView.CameraViewActivity;
import android.location.Address;
import android.location.Geocoder;
import android.view.MenuItem;
import androidx.appcompat.widget.SearchView;
import java.util.Locale;
import android.hardware.usb.UsbConstants;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import ixnorex.com.module_defects.business.external_rfid_scanner.ExternalRfidTest;
import android.database.sqlite.SQLiteDatabase;
import ixnorex.com.core.database.DatabaseORM;
import ixnorex.com.core.helpers.DateTimeUtils;
import ixnorex.com.module_defects.models.DefAction;
import ixnorex.com.module_defects.models.L11Collection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import ixnorex.com.module_defects.activities.ChooseFromMapActivity;
import ixnorex.com.module_defects.activities.SetLocationActivity;
import android.widget.ImageView;
import ixnorex.com.module_defects.activities.PassportContainerDetailsActivity;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;
import org.robolectric.shadows.ShadowActivity;
import ixnorex.com.core.helpers.Storage.defects.StorageHelperDefects;
import ixnorex.com.core.models.Module;
import ixnorex.com.core.repositories.ModuleRepository;
import ixnorex.com.module_defects.activities.PhotoEditorActivity;
import ixnorex.com.module_defects.activities.TakePictureCameraActivity;
import ixnorex.com.module_defects.models.to_send.DefPhoto;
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

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import androidx.core.app.JobIntentService;
import ixnorex.com.module_defects.database.DbDefectsHandler;
import ixnorex.com.module_defects.helpers.DefectPhotosBitmapCache;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ixnorex.com.core.services.LocationService;
import ixnorex.com.module_defects.activities.DefectsActivity;
import ixnorex.com.module_defects.database.DbDataProvider;
import ixnorex.com.module_defects.models.to_send.DefDefect;
import ixnorex.com.module_defects.models.to_send.DefValue;
import ixnorex.com.module_defects.services.AlarmReceiver;
import ixnorex.com.module_defects.services.SyncService;
import ixnorex.com.testsupport.StubSession;
import android.os.Bundle;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import java.lang.reflect.Constructor;
import org.greenrobot.eventbus.EventBus;
import ixnorex.com.core.interfaces.ISimpleResultListener;
import ixnorex.com.module_defects.eventBusEvents.ChooseFromMapStickyEvent;
import ixnorex.com.module_defects.eventBusEvents.StartCameraEvent;
import ixnorex.com.module_defects.eventBusEvents.StartPhotoEditorEvent;
import ixnorex.com.module_defects.models.L11CollectionPlace;
import ixnorex.com.module_defects.models.dto.CameraDataDto;
import ixnorex.com.module_defects.webService.WebServiceImageDownloaderAsync;
import android.graphics.Color;
import android.graphics.Paint;
import org.robolectric.annotation.GraphicsMode;
import ixnorex.com.module_defects.adapters.BaseListAdapter;
import ixnorex.com.module_defects.business.external_rfid_scanner.ExternalRfid;
import ixnorex.com.module_defects.controls.DrawingView;
import ixnorex.com.module_defects.eventBusEvents.ChosenFromMapStickyEvent;
import ixnorex.com.module_defects.eventBusEvents.EmptyDefectActionSelectedEvent;
import ixnorex.com.module_defects.eventBusEvents.PassportContainerSelectedEvent;
import ixnorex.com.module_defects.models.passport_containers.PassportContainerModel;

/** The defect jobs as the dashboard opens the module (709), signed in against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DefectsJobsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Only open assigns controller. JUnit creates a new instance for each test, so controller is
     * still null in tests that never open the screen, and close skips teardown for them.
     */
    private ActivityController<DefectsActivity> controller;
    private DefectsActivity activity;

    @Before
    public void signedIn() throws Exception {
        // Location and camera permissions are granted before any screen is built, so no test stops
        // at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        StubSession.signIn(context);
        // the host binds the activity to the real LocationService
        Intent locationIntent = new Intent(context, LocationService.class);
        IBinder binder = Robolectric.buildService(LocationService.class).create().get().onBind(locationIntent);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                locationIntent, new ComponentName(context, LocationService.class), binder);
        // The GPS fix, the hand-set location and the close flag are static on DefectsActivity. The
        // no-fix test relies on both locations being null when its swipe happens. The close test
        // relies on the flag being false unless it sets it.
        DefectsActivity.Companion.setGpsLocation(null);
        DefectsActivity.Companion.setManualyEnteredLocation(null);
        DefectsActivity.Companion.setCloseActivityAfterSend(false);
        // statics outlive a test: the database the models hold, the job enqueuer of the last app
        DbDefectsHandler.initializeInstance(context);
        DefDefect.Database.deleteAll();
        DefValue.Database.deleteAll();
        DefPhoto.Database.deleteAll();
        DbDataProvider.deleteL11Collections();
        // sClassWorkEnqueuer is a private static map in JobIntentService. Clearing it by
        // reflection means the next enqueue builds its enqueuer afresh instead of reusing one made
        // for an earlier test's application.
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
    }

    @After
    public void close() {
        // pause, stop and destroy, in that order, take the activity through its normal teardown.
        if (controller != null) controller.pause().stop().destroy();
    }

    /** J2, J3, J5, J6, J11, J12, J13: catalogue, the road defect's form, saved with a GPS fix, uploaded by the sync. */
    @Test
    public void roadDefectIsFilledSavedAndUploaded() throws Exception {
        open();
        Spinner actions = activity.findViewById(R.id.toolbarSpinner);
        assertEquals("Závada na komunikaci", actions.getSelectedItem().toString());
        // The catalogue is stored as well as shown. The database holds the same three actions the
        // spinner lists, and the first, the road defect, is the one selected.
        assertEquals(3, DbDataProvider.getActionsFromDb().size());
        assertEquals("Nová vpusť", actions.getItemAtPosition(2).toString());

        // the collections were never loaded today: the refresh dialog loads them all
        ShadowDialog.getLatestDialog().findViewById(R.id.DialogOkButton).performClick();
        LinearLayout fields = activity.findViewById(R.id.FieldsLayout);
        // Child 3 of the form is the collection control. Its spinner fills only after the load
        // started from the dialog has finished, so waitFor polls its count instead of asserting it
        // at once.
        Spinner collections = fields.getChildAt(3).findViewById(R.id.collectionsSpinner);
        waitFor("today's collections", () -> collections.getCount() == 3);
        assertEquals("K-07", collections.getItemAtPosition(0).toString());
        // The work spinner in child 4 is waited on only after the first collection is selected.
        collections.setSelection(0);
        Spinner works = fields.getChildAt(4).findViewById(R.id.spinner);
        waitFor("the works", () -> works.getCount() == 3);

        // 8 views: text, list, combobox (with search: 16 streets), collection, work, photo, combobox, text
        assertEquals(8, fields.getChildCount());
        ((EditText) fields.getChildAt(0).findViewById(R.id.valueEditText)).setText("Výtluk před domem");
        // Clicking the second row of the image list picks a kind. The saved value 12=Propadlý
        // kanál checks that choice.
        RecyclerView kinds = fields.getChildAt(1).findViewById(R.id.imagesRecyclerView);
        kinds.getChildAt(1).performClick();
        View streets = fields.getChildAt(2);
        // Typing into the street box is only meaningful when its search layout is visible.
        assertTrue(streets.findViewById(R.id.searchLayout).isShown());
        ((EditText) streets.findViewById(R.id.searchEditText)).setText("vodi");
        // Typing "vodi" narrows the street spinner to one entry. That match is what is saved as
        // item 13.
        assertEquals(1, ((Spinner) streets.findViewById(R.id.collectionSpinner)).getCount());
        // Child 6 is a combobox without search, so its search layout must stay hidden.
        assertFalse(fields.getChildAt(6).findViewById(R.id.searchLayout).isShown());
        // The third work is selected, and the looper is idled so the selection is handled before
        // the fix and the save.
        works.setSelection(2);
        idle();

        // a GPS fix of 12 m: icon strength 3; a swipe queues the defect
        gpsFix(50.0808, 14.4251, 12);
        // gpsFix idles the main looper, so the fix has already reached the activity's static
        // location when it is read here.
        assertEquals(12f, DefectsActivity.Companion.getGpsLocation().getAccuracy(), 0);
        ImageView gps = activity.findViewById(R.id.menuSignalStrengthImageView);
        // A 12 m accuracy must give the strength-3 signal icon, checked through the resource id
        // the drawable was created from. Tapping the icon reports the accuracy as a toast with one
        // decimal.
        assertEquals(R.drawable.menu_signal_strength_3, shadowOf(gps.getDrawable()).getCreatedFromResId());
        gps.performClick();
        assertEquals("Přesnost polohy 12.0m.", ShadowToast.getTextOfLatestToast());
        // The swipe is not followed by idling, so the queued toast is polled for with waitFor.
        swipe(activity.findViewById(R.id.sendButton));
        waitFor("the toast", () -> "Přidáno do fronty k odeslání".equals(ShadowToast.getTextOfLatestToast()));
        // A queued defect has DefectId 0 until a sync uploads it. defValuesSaved 1 marks that its
        // values were written with it.
        List<DefDefect> queued = DefDefect.Database.get(" WHERE DefectId == 0 ");
        assertEquals(1, queued.size());
        assertEquals(1, queued.get(0).defValuesSaved);
        List<String> values = new ArrayList<>();
        // Each value is joined as ActionItemId=Value, so a single containsAll checks the form. The
        // collection place is saved as 502|9101, and item 19 is still saved even though its value
        // is empty.
        for (DefValue v : DefValue.Database.get(" WHERE [local_defect_id] = " + queued.get(0).local_id)) values.add(v.ActionItemId + "=" + v.Value);
        assertTrue(values.toString(), values.containsAll(List.of("11=Výtluk před domem", "12=Propadlý kanál", "13=Vodičkova", "14=502|9101",
                "15=Čištění vpustí Praha 2", "18=Nová", "19=")));
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The unsent-count item is waited on until it becomes visible. Its text view must then
        // read "1" for the one queued defect.
        waitFor("the unsent count", () -> toolbar.getMenu().findItem(R.id.nav_unsent_defects_count).isVisible());
        assertEquals("1", ((TextView) activity.findViewById(R.id.UnsentDefectsCountTextView)).getText().toString());
        // the form is empty again; the kind used once now shows as used
        waitFor("the new form", () -> ((EditText) fields.getChildAt(0).findViewById(R.id.valueEditText)).getText().length() == 0);

        // the sync: the alarm, its job, the upload; the stand-in has the defect once
        runSync();
        // After one sync, no defect is left with DefectId 0. uploaded then checks that the server
        // received this Guid exactly once.
        assertEquals(0, DefDefect.Database.get(" WHERE DefectId == 0 ").size());
        JsonObject defect = uploaded(queued.get(0).Guid);
        assertEquals(50.0808, defect.get("LatitudeFromGps").getAsDouble(), 1e-9);
        // The containsAll above checks seven of the values. The upload must carry eight, and the
        // GPS latitude must equal the fix to 1e-9.
        assertEquals(8, defect.getAsJsonArray("DefectValues").size());
    }

    /** J7, J4 (system camera), J11, J12: a container found near the fix, photographed, reported; its photo then shown. */
    @Test
    public void containerIsFoundPhotographedReportedAndShowsItsPhoto() throws Exception {
        // With the app's own camera turned off, the photo control goes through an
        // ACTION_IMAGE_CAPTURE intent, which the test answers itself.
        StorageHelperDefects.INSTANCE.getUseProtankCamera().save(context, false);
        open();
        // Cancel closes the collections dialog without loading, before the second action, the
        // containers form, is chosen.
        ShadowDialog.getLatestDialog().findViewById(R.id.DialogCancelButton).performClick();
        ((Spinner) activity.findViewById(R.id.toolbarSpinner)).setSelection(1);
        LinearLayout fields = activity.findViewById(R.id.FieldsLayout);
        // The containers form has 17 views. Child 0 is the container list, child 2 a code book
        // spinner, child 4 the number field and child 16 the photo control.
        waitFor("the containers form", () -> fields.getChildCount() == 17);

        // a fix: the dustbins (usage 2) nearest first; the nearest is selected and fills the attributes
        gpsFix(50.0808, 14.4251, 4);
        // The list's first row is the map entry, so four items mean that entry plus three
        // containers. Idling lets the RecyclerView lay out its rows before they are read.
        RecyclerView containers = fields.getChildAt(0).findViewById(R.id.itemsRecyclerView);
        waitFor("nearby containers", () -> containers.getAdapter().getItemCount() == 4);
        idle();
        assertEquals("Vložit z mapy", text(containers.getChildAt(0), R.id.name1TextView));
        assertEquals("Nádoba 1100 l", text(containers.getChildAt(1), R.id.name1TextView));
        assertEquals("Nádoba 120 l", text(containers.getChildAt(3), R.id.name1TextView));
        // The code book spinner is waited on separately, because its four items can arrive after
        // the container list has filled.
        waitFor("the code books", () -> ((Spinner) fields.getChildAt(2).findViewById(R.id.collectionSpinner)).getCount() == 4);
        assertEquals("V pořádku", ((Spinner) fields.getChildAt(2).findViewById(R.id.collectionSpinner)).getSelectedItem().toString());
        assertEquals("N-1001", ((TextView) fields.getChildAt(4).findViewById(R.id.valueTextView)).getText().toString());

        // the photo: the system camera answers with a JPEG written to the FileProvider URI
        fields.getChildAt(16).findViewById(R.id.CameraButtonImageView).performClick();
        // A resolver registered for ACTION_IMAGE_CAPTURE gives the package manager an app that
        // handles the capture intent before the camera screen is set up.
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new ActivityInfo();
        cameraApp.activityInfo.packageName = "com.example.camera";
        cameraApp.activityInfo.name = "Camera";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(capture, cameraApp);
        // The camera screen is built from the intent the activity actually started, so it reads
        // the real extras.
        TakePictureCameraActivity take = Robolectric.buildActivity(TakePictureCameraActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult asked = shadowOf(take).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
        Uri output = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI must use the FileProvider authority. A 640x480 JPEG is then written under
        // the external files directory with the URI's last path segment as its name, standing for
        // the captured photo.
        assertEquals("com.ixnorex.fileprovider", output.getAuthority());
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg",
                new File(context.getExternalFilesDir(null), output.getLastPathSegment()));
        // Answering the capture with RESULT_OK must finish the camera screen. The editor is then
        // built from the next activity it started.
        shadowOf(take).receiveResult(asked.intent, Activity.RESULT_OK, null);
        assertTrue(take.isFinishing());

        // the editor: one thumbnail, a red stroke, then done hands the photo to its control
        PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class,
                shadowOf(take).getNextStartedActivity()).setup().get();
        idle();
        assertEquals(1, ((RecyclerView) editor.findViewById(R.id.imagesRecyclerView)).getAdapter().getItemCount());
        View drawing = ((ViewGroup) editor.findViewById(R.id.drawingViewHolderLayout)).getChildAt(0);
        // The three touch events form one stroke from (10,10) to (60,40). After it, the step-back
        // button must be shown.
        long t = SystemClock.uptimeMillis();
        drawing.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        drawing.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        drawing.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 60, 40, 0));
        idle();
        assertTrue(editor.findViewById(R.id.stepBackImageView).isShown());
        // tap sends real touch events rather than performClick. Done must finish the editor and
        // leave exactly one photo in the form's photo control.
        tap(editor.findViewById(R.id.doneImageView));
        assertTrue(editor.isFinishing());
        assertEquals(1, ((RecyclerView) fields.getChildAt(16).findViewById(R.id.imagesRecyclerView)).getAdapter().getItemCount());

        swipe(activity.findViewById(R.id.sendButton));
        waitFor("the toast", () -> "Přidáno do fronty k odeslání".equals(ShadowToast.getTextOfLatestToast()));
        String guid = DefDefect.Database.get(" WHERE DefectId == 0 ").get(0).Guid;
        List<String> values = new ArrayList<>();
        for (DefValue v : DefValue.Database.get(" ")) values.add(v.ActionItemId + "=" + v.Value);
        // The saved values include the container 7001, the code book choices, and the number
        // N-1001 under item 25.
        assertTrue(values.toString(), values.containsAll(List.of("21=7001", "22=2", "23=1", "24=1", "25=N-1001", "26=3")));
        String photoFile = DefPhoto.Database.get(" WHERE uploaded = 0").get(0).photoFileName;
        // Until it is uploaded, the photo's bytes are kept in DefectPhotosBitmapCache under its
        // file name.
        assertNotNull(new DefectPhotosBitmapCache(context).getBytes(photoFile));

        // The first run uploads the defect but leaves the photo unsent, now with a DefectId above
        // 0. The second run must send it. The server must report a non-zero Length for it, and the
        // cache entry must be gone.
        runSync();
        assertEquals(1, DefPhoto.Database.get(" WHERE DefectId > 0 AND uploaded = 0").size());
        // the photo, now under the server's defect id, goes in the next run
        runSync();
        assertEquals(0, DefPhoto.Database.get(" WHERE uploaded = 0").size());
        JsonArray photos = uploaded(guid).getAsJsonArray("Photos");
        assertEquals(1, photos.size());
        assertTrue(photos.get(0).getAsJsonObject().get("Length").getAsInt() > 0);
        assertNull(new DefectPhotosBitmapCache(context).getBytes(photoFile));

        // the new form's list, reloaded: the container has a defect; its details download the last photo
        fields.getChildAt(0).findViewById(R.id.reloadButoon).performClick();
        // The reloaded list must mark the container row with its existing-defect label. A long
        // press on that row opens the details screen, whose load button must put a drawable into
        // its ImageView.
        RecyclerView reloaded = fields.getChildAt(0).findViewById(R.id.itemsRecyclerView);
        waitFor("the reload", () -> reloaded.getChildCount() > 1 && reloaded.getChildAt(1).findViewById(R.id.existingDefectTextView).isShown());
        reloaded.getChildAt(1).performLongClick();
        PassportContainerDetailsActivity details = Robolectric.buildActivity(PassportContainerDetailsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        details.findViewById(R.id.loadImageButton).performClick();
        waitFor("the photo", () -> ((ImageView) details.findViewById(R.id.ImageView)).getDrawable() != null);

        // search by number: "N-2" finds the one dustbin
        fields.getChildAt(0).findViewById(R.id.showSearchLayoutImageButton).performClick();
        ((EditText) fields.getChildAt(0).findViewById(R.id.searchEditText)).setText("N-2");
        // The search count includes the map entry, so two items mean one matching dustbin, the 120
        // l one.
        waitFor("the search", () -> reloaded.getAdapter().getItemCount() == 2);
        idle();
        assertEquals("Nádoba 120 l", text(reloaded.getChildAt(1), R.id.name1TextView));
    }

    /** J4 (the app's camera): it opens on the output file and cycles the flash; cameraview cannot capture here. */
    @Test
    public void appCameraOpensOnTheOutputFileAndCyclesTheFlash() {
        open();
        ShadowDialog.getLatestDialog().findViewById(R.id.DialogCancelButton).performClick();
        ((LinearLayout) activity.findViewById(R.id.FieldsLayout)).getChildAt(5).findViewById(R.id.CameraButtonImageView).performClick();
        TakePictureCameraActivity take = Robolectric.buildActivity(TakePictureCameraActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // With the app's camera in use, the capture goes to CameraViewActivity. EXTRA_OUTPUT
        // carries a plain file path, and that file must already exist before the camera screen
        // opens.
        ShadowActivity.IntentForResult asked = shadowOf(take).getNextStartedActivityForResult();
        assertEquals(CameraViewActivity.class.getName(), asked.intent.getComponent().getClassName());
        assertTrue(new File(asked.intent.getStringExtra(MediaStore.EXTRA_OUTPUT)).exists());
        CameraViewActivity camera = Robolectric.buildActivity(CameraViewActivity.class, asked.intent).setup().get();
        // Each click on the flash button must move to the next mode: ON, then AUTO, then OFF. The
        // mode is read back from the camera view.
        for (Flash next : new Flash[]{Flash.ON, Flash.AUTO, Flash.OFF}) {
            camera.findViewById(R.id.flashButton).performClick();
            assertEquals(next, camera.binding.cameraView.getFlash());
        }
    }

    /**
     * J14, J2, J5, J8, J9, J10, J11: started for a new sewer drain (the startup action), a collection place
     * picked on the map, no GPS fix: the defect's point set by hand on the map, saved, the screen closed.
     */
    @Test
    public void newSewerDrainWithoutGpsIsPlacedOnTheMapAndClosesAfterSave() throws Exception {
        // The startup action name and the close-after-send flag are static and set before open.
        // The activity starts on the new sewer drain action, and it must finish once that defect
        // is saved.
        DefectsActivity.Companion.setStartupActionSystemName("NewSewerDrainAction");
        DefectsActivity.Companion.setCloseActivityAfterSend(true);
        open();
        assertEquals("Nová vpusť", ((Spinner) activity.findViewById(R.id.toolbarSpinner)).getSelectedItem().toString());
        LinearLayout fields = activity.findViewById(R.id.FieldsLayout);
        // The new sewer drain form has five views. Children 1 and 2 hold collection controls, and
        // children 3 and 4 hold RFID fields.
        assertEquals(5, fields.getChildCount());
        // no USB reader attached: both RFID fields say so
        waitFor("the RFID search", () -> "Nebylo nalezeno žádné RFID zařízení".equals(text(fields.getChildAt(4), R.id.scannerStatusTextView)));
        assertEquals("Nebylo nalezeno žádné RFID zařízení", text(fields.getChildAt(3), R.id.scannerStatusTextView));

        // both collection controls offer to load today's collections (each load replaces the stored ones):
        // types 1 and 2 from the dialog, then dustbins (type 1) from the reload button
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Each collection control showed its own dialog. The second-to-last is cancelled and the
        // last confirmed, so one load fills the custom spinner in child 2 with all three
        // collections.
        dialogs.get(dialogs.size() - 2).findViewById(R.id.DialogCancelButton).performClick();
        dialogs.get(dialogs.size() - 1).findViewById(R.id.DialogOkButton).performClick();
        Spinner custom = fields.getChildAt(2).findViewById(R.id.collectionsSpinner);
        waitFor("all collections", () -> custom.getCount() == 3);
        // The reload button in child 1 loads only dustbin collections and replaces the stored
        // ones. Its spinner must end with two entries, P-03 first.
        fields.getChildAt(1).findViewById(R.id.reloadCollectionsButoon).performClick();
        Spinner dustbins = fields.getChildAt(1).findViewById(R.id.collectionsSpinner);
        waitFor("the dustbin collections", () -> dustbins.getCount() == 2);
        assertEquals("P-03", dustbins.getItemAtPosition(0).toString());
        assertEquals("1AB 2345", ((Spinner) fields.getChildAt(1).findViewById(R.id.vehiclesSpinner)).getItemAtPosition(1).toString());

        // the place picked on the map: its marker tapped, OK
        dustbins.setSelection(1);
        idle();
        RecyclerView places = fields.getChildAt(1).findViewById(R.id.imagesRecyclerView);
        View mapEntry = null;
        // The map entry is found by its label, not by a fixed row index.
        for (int i = 0; i < places.getChildCount(); i++) {
            if ("Vložit z mapy".equals(text(places.getChildAt(i), R.id.name1TextView))) mapEntry = places.getChildAt(i);
        }
        mapEntry.performClick();
        ChooseFromMapActivity chooser = Robolectric.buildActivity(ChooseFromMapActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        MapView chooserMap = chooser.findViewById(R.id.map);
        Marker jungmannova = null;
        // Markers are matched on an exact latitude of 50.0816. If no marker has it, jungmannova
        // stays null and the following line throws.
        for (Overlay o : chooserMap.getOverlays()) {
            if (o instanceof Marker && ((Marker) o).getPosition().getLatitude() == 50.0816) jungmannova = (Marker) o;
        }
        // Centring the map on the marker keeps it inside the view, so its pixel position can be
        // tapped.
        chooserMap.getController().setCenter(jungmannova.getPosition());
        idle();
        // a frame drawn places the markers on the screen
        chooserMap.draw(new Canvas(Bitmap.createBitmap(chooserMap.getWidth(), chooserMap.getHeight(), Bitmap.Config.ARGB_8888)));
        // The projection turns the marker's position into view pixels, which exist only after the
        // frame drawn above. The tap lands 5 px above that point, and OK must then be enabled.
        Point at = chooserMap.getProjection().toPixels(jungmannova.getPosition(), null);
        tapMap(chooserMap, at.x, at.y - 5);
        assertTrue(chooser.findViewById(R.id.OkButton).isEnabled());
        chooser.findViewById(R.id.OkButton).performClick();
        idle();

        // no fix: the swipe opens the map in send mode; a tap sets the point, send saves and closes
        swipe(activity.findViewById(R.id.sendButton));
        // SetLocationActivity is built from the intent the swipe started. Its send button starts
        // hidden, and the centre tap must store a manual location before send is clicked.
        SetLocationActivity setLocation = Robolectric.buildActivity(SetLocationActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertFalse(setLocation.findViewById(R.id.sendButton).isShown());
        MapView map = setLocation.findViewById(R.id.map);
        tapMap(map, map.getWidth() / 2, map.getHeight() / 2);
        assertNotNull(DefectsActivity.Companion.getManualyEnteredLocation());
        double lat = DefectsActivity.Companion.getManualyEnteredLocation().getLatitude();
        setLocation.findViewById(R.id.sendButton).performClick();
        // Saving must finish the activity because of the close flag. The saved defect takes its
        // latitude from the map entry and keeps a GPS latitude of 0.
        waitFor("the save", () -> activity.isFinishing());
        DefDefect saved = DefDefect.Database.get(" WHERE DefectId == 0 ").get(0);
        assertEquals(lat, saved.LatitudeFromMapEntry, 1e-9);
        assertEquals(0, saved.LatitudeFromGps, 0);
        List<String> values = new ArrayList<>();
        for (DefValue v : DefValue.Database.get(" ")) values.add(v.ActionItemId + "=" + v.Value);
        assertTrue(values.toString(), values.containsAll(List.of("42=501|9002", "44=", "45=")));
        // The flag reads false after the save, so closing after send applies to one save only.
        assertFalse(DefectsActivity.Companion.getCloseActivityAfterSend());
    }

    /** The host's geocoder: the addresses in the box whose line holds the name. */
    @Implements(Geocoder.class)
    public static class AddressBook {
        /**
         * Reporting the Geocoder as present lets the address search run against the one fixed
         * address below.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max, double south, double west, double north, double east) {
            // An address is kept only when its first line contains the query, ignoring case, and
            // it lies strictly inside the bounding box, and fewer than max have been found. With
            // the query "Vodičkova" this returns one address at latitude 50.0807.
            Address vodickova = new Address(new Locale("cs", "CZ"));
            vodickova.setAddressLine(0, "Vodičkova 681/12, Praha");
            vodickova.setLatitude(50.0807);
            vodickova.setLongitude(14.4249);
            List<Address> found = new ArrayList<>();
            for (Address a : List.of(vodickova)) {
                if (a.getAddressLine(0).toLowerCase().contains(name.toLowerCase()) && a.getLatitude() > south && a.getLatitude() < north
                        && a.getLongitude() > west && a.getLongitude() < east && found.size() < max) found.add(a);
            }
            return found;
        }
    }

    /** J10: the menu's map: an address found through the Geocoder, the point tapped near it, OK. */
    @Test
    @Config(shadows = AddressBook.class)
    public void locationSetByHandThroughTheAddressSearch() throws Exception {
        open();
        // clickMenuItem runs the activity's menu handling for the map item. SetLocationActivity is
        // then built from the intent that handling started.
        shadowOf(activity).clickMenuItem(R.id.nav_map);
        SetLocationActivity setLocation = Robolectric.buildActivity(SetLocationActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        idle();
        MenuItem search = ((Toolbar) setLocation.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("Vodičkova", false);
        RecyclerView found = setLocation.findViewById(R.id.SearchRecyclerView);
        // Both the adapter's count and a laid-out child are waited for, so the one result row
        // exists as a view and can be clicked.
        waitFor("the address", () -> found.getAdapter().getItemCount() == 1 && found.getChildCount() == 1);
        found.getChildAt(0).performClick();
        idle();
        MapView map = setLocation.findViewById(R.id.map);
        // Clicking the result must centre the map on the address to within 1e-4. The centre tap
        // then stores a manual location within 1e-3 of it.
        assertEquals(50.0807, map.getMapCenter().getLatitude(), 1e-4);
        tapMap(map, map.getWidth() / 2, map.getHeight() / 2);
        assertEquals(50.0807, DefectsActivity.Companion.getManualyEnteredLocation().getLatitude(), 1e-3);
        setLocation.findViewById(R.id.OkButton).performClick();
        assertTrue(setLocation.isFinishing());
        // After a pause and resume of the activity, the map item must show the selected drawable.
        controller.pause().resume();
        MenuItem mapItem = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.nav_map);
        assertEquals(R.drawable.menu_map_selected, shadowOf(mapItem.getIcon()).getCreatedFromResId());
    }

    /** J9: a USB reader attached is found; each tag read fills the first empty RFID field. */
    @Test
    @Config(shadows = ExternalRfidTest.RecordingUsbManager.class)
    public void rfidTagsFillTheEmptyFieldsInTurn() throws Exception {
        // attach registers a HID device with an interrupt endpoint at this path with the recording
        // UsbManager shadow, so the RFID field finds a reader and reports that it is ready.
        ExternalRfidTest.attach("/dev/bus/usb/001/002", UsbConstants.USB_CLASS_HID, UsbConstants.USB_ENDPOINT_XFER_INT);
        DefectsActivity.Companion.setStartupActionSystemName("NewSewerDrainAction");
        open();
        LinearLayout fields = activity.findViewById(R.id.FieldsLayout);
        waitFor("the reader", () -> "Připraveno ke čtení RFID".equals(text(fields.getChildAt(3), R.id.scannerStatusTextView)));
        // Tags are typed one character at a time, each ended by a newline. The first tag, 12,
        // fills child 3 while child 4 stays empty. The second, 34, goes to child 4 while child 3
        // keeps 12.
        for (String tag : new String[]{"12", "34"}) {
            for (char c : (tag + "\n").toCharArray()) {
                // The usage byte is computed from the character. '1' gives 0x1E, '2' gives 0x1F,
                // '3' gives 0x20, '4' gives 0x21, '0' gives 0x27 and the newline gives 0x28.
                byte usage = (byte) (c == '\n' ? 0x28 : c == '0' ? 0x27 : 0x1E + c - '1');
                // The usage sits at index 2 of an 8-byte report. The all-zero report written after
                // it releases the key before the next character.
                shadowOf(ExternalRfidTest.RecordingUsbManager.lastConnection).writeIncomingData(new byte[]{0, 0, usage, 0, 0, 0, 0, 0});
                shadowOf(ExternalRfidTest.RecordingUsbManager.lastConnection).writeIncomingData(new byte[8]);
            }
            // Both fields are checked in the same poll, so the wait ends only when the tag has
            // landed in the right field and the other is as expected.
            waitFor("tag " + tag, () -> text(fields.getChildAt(3), R.id.valueEditText).equals("12")
                    && text(fields.getChildAt(4), R.id.valueEditText).equals(tag.equals("12") ? "" : "34"));
        }
    }

    /** J2 offline, J12 offline: the form comes from the database; the sync waits for the network and sends. */
    @Test
    public void offlineTheFormComesFromTheDatabaseAndTheSyncRetries() throws Exception {
        open();
        ((Spinner) activity.findViewById(R.id.toolbarSpinner)).setSelection(1);
        idle();
        // The first open loads the catalogue and builds the containers form while the service is
        // reachable. The activity is then torn down so the next open starts afresh.
        controller.pause().stop().destroy();

        // the defects service no longer answers: the catalogue stays as loaded, the containers form is rebuilt
        Module defects = ModuleRepository.INSTANCE.getModule(Module.ModuleIdEnum.Defects);
        // The module's URL is kept so it can be restored before the final sync.
        String url = defects.getModuleUrl();
        // Pointing the defects module at port 1 makes its requests fail. The catalogue and the
        // form must then come from what the first run stored.
        defects.setModuleUrl("http://127.0.0.1:1/");
        open();
        // The second action must still be selected, and its 17-view form must be rebuilt with no
        // service answering.
        assertEquals("Kontejnery", ((Spinner) activity.findViewById(R.id.toolbarSpinner)).getSelectedItem().toString());
        assertEquals(17, ((LinearLayout) activity.findViewById(R.id.FieldsLayout)).getChildCount());

        // saved offline; the sync finds no network and asks again in a second
        gpsFix(50.0808, 14.4251, 12);
        swipe(activity.findViewById(R.id.sendButton));
        waitFor("the toast", () -> "Přidáno do fronty k odeslání".equals(ShadowToast.getTextOfLatestToast()));
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Setting the active network to null makes the device look offline. The sync must keep the
        // defect and schedule the next alarm at most 1000 ms after now.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        runSync();
        assertEquals(1, DefDefect.Database.get(" WHERE DefectId == 0 ").size());
        // peekNextScheduledAlarm returns the earliest alarm. The check allows a trigger time up to
        // a second ahead of the current time.
        ShadowAlarmManager.ScheduledAlarm retry = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertTrue(retry.getTriggerAtMs() - System.currentTimeMillis() <= 1000);
        // online, the service unreachable: kept; answering again: sent
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // With the network back but the module still on port 1, the defect stays queued. Restoring
        // the URL lets the third run send it, with ActionId 2 for the containers action.
        runSync();
        assertEquals(1, DefDefect.Database.get(" WHERE DefectId == 0 ").size());
        defects.setModuleUrl(url);
        String guid = DefDefect.Database.get(" WHERE DefectId == 0 ").get(0).Guid;
        runSync();
        assertEquals(0, DefDefect.Database.get(" WHERE DefectId == 0 ").size());
        assertEquals(2, uploaded(guid).get("ActionId").getAsInt());
    }

    /** The sync sends saved defects with their values and defects left unsaved before today, not today's unsaved ones. */
    @Test
    public void syncSendsSavedDefectsAndStaleUnsavedOnes() throws Exception {
        // defect inserts a row and returns it with its local id. This one was created on 1.1.2020,
        // has its values saved, and gets one value attached through local_defect_id.
        DefDefect saved = defect(1, "1.1.2020 8:00:00", 1);
        DefValue value = new DefValue();
        value.local_defect_id = saved.local_id;
        value.ActionItemId = 11;
        value.Value = "Výtluk";
        DefValue.Database.insert(value);
        // Today's unsaved defect must stay. Yesterday's unsaved one is sent anyway, with one value
        // that has no Value field.
        DefDefect unsavedToday = defect(1, DateTimeUtils.INSTANCE.formatDateTimeWithSeconds(DateTimeUtils.INSTANCE.now()), 0);
        DefDefect unsavedYesterday = defect(3, DateTimeUtils.INSTANCE.formatDateTimeWithSeconds(DateTimeUtils.INSTANCE.now().minusDays(1)), 0);

        // runSyncJob runs the service's work directly, with no alarm, so it sends exactly the rows
        // inserted here.
        runSyncJob();

        JsonArray values = uploaded(saved.Guid).getAsJsonArray("DefectValues");
        assertEquals(1, values.size());
        assertEquals("Výtluk", values.get(0).getAsJsonObject().get("Value").getAsString());
        values = uploaded(unsavedYesterday.Guid).getAsJsonArray("DefectValues");
        assertEquals(1, values.size());
        assertFalse(values.get(0).getAsJsonObject().has("Value"));
        // After the run, only today's unsaved defect is left, and no value row remains.
        List<DefDefect> left = DefDefect.Database.get(" ");
        assertEquals(1, left.size());
        assertEquals(unsavedToday.Guid, left.get(0).Guid);
        assertEquals(0, DefValue.Database.get(" ").size());
    }

    /** DbDefectsHandler upgrades a version 3 database; the ORM creates, reads, updates and deletes a model. */
    @Test
    public void databaseUpgradesFromVersion3AndTheOrmKeepsModels() throws Exception {
        // The handler's static helper is saved and cleared, so initializeInstance opens the
        // hand-built file below. The finally block closes that database and puts the saved helper
        // back.
        Field single = DbDefectsHandler.class.getDeclaredField("mDbHelper");
        single.setAccessible(true);
        Object before = single.get(null);
        single.set(null, null);
        context.deleteDatabase("db_defects.db3");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("db_defects.db3"), null);
        // The version 3 tables lack columns the current models use, such as defValuesSaved,
        // DefAction's Order and L11Collection's vehicle and type fields. The ORM reads and writes
        // all of them after the upgrade.
        old.execSQL("CREATE TABLE [DefDefect] ([local_id] INTEGER PRIMARY KEY AUTOINCREMENT, [Guid] TEXT, [DefectId] INTEGER, "
                + "[CreatedDateTimeString] TEXT, [ActionId] INTEGER, [LatitudeFromGps] REAL, [LongitudeFromGps] REAL, "
                + "[LatitudeFromMapEntry] REAL, [LongitudeFromMapEntry] REAL, [AccuracyFromGps] REAL)");
        old.execSQL("CREATE TABLE [DefAction] ([local_id] INTEGER PRIMARY KEY AUTOINCREMENT, [IdAction] INTEGER, [SystemName] TEXT, "
                + "[DisplayText] TEXT, [Note] TEXT, [IdMapObject] INTEGER, [CreatedBy] INTEGER, [EditedBy] INTEGER)");
        old.execSQL("CREATE TABLE [L11Collection] ([local_id] INTEGER PRIMARY KEY AUTOINCREMENT, [ID_COLLECTION] INTEGER, "
                + "[CollectionNumber] TEXT, [CollectionDate] TEXT, [WatchFrom] TEXT, [WatchTo] TEXT)");
        old.execSQL("CREATE TABLE [L11CollectionPlace] ([local_id] INTEGER PRIMARY KEY AUTOINCREMENT, [ID_COLLECTION_PLACE] INTEGER, [Name] TEXT)");
        old.execSQL("CREATE TABLE [DefActionItemListValue] ([local_id] INTEGER PRIMARY KEY AUTOINCREMENT, [IdActionItemListValue] INTEGER, "
                + "[IdActionItem] INTEGER, [Value] TEXT, [Order] INTEGER, [IdOldListValue] INTEGER)");
        // One old defect row is inserted. After the upgrade it must read back with its Guid and
        // with defValuesSaved set to 1.
        old.execSQL("INSERT INTO [DefDefect] ([Guid], [DefectId]) VALUES (?, 0)", new Object[]{"old-guid"});
        old.setVersion(3);
        old.close();
        try {
            // initializeInstance opens the version 3 file and upgrades it. The DatabaseORM then
            // works on the handler it returns.
            DatabaseORM orm = new DatabaseORM(DbDefectsHandler.initializeInstance(context));
            DefDefect kept = orm.getFromDb(DefDefect.class, " ").get(0);
            assertEquals("old-guid", kept.Guid);
            assertEquals(1, kept.defValuesSaved);

            DefAction action = new DefAction();
            action.IdAction = 7;
            action.DisplayText = "Nová";
            action.Order = 3;
            // insert returns the new local_id, and the update, read and delete conditions all
            // select by it. Order 3 must survive the update, and the collection must keep its
            // vehicle plate.
            long id = orm.insert(DefAction.class, action);
            action.DisplayText = "Změněná";
            orm.update(DefAction.class, action, "[local_id] = " + id);
            DefAction read = orm.getFromDb(DefAction.class, "WHERE [local_id] = " + id).get(0);
            assertEquals("Změněná", read.DisplayText);
            assertEquals(3, read.Order);
            L11Collection collection = new L11Collection();
            collection.ID_COLLECTION_TYPE = 2;
            collection.VehicleRZ = "1AB 2345";
            orm.insert(L11Collection.class, collection);
            assertEquals("1AB 2345", orm.getFromDb(L11Collection.class, " ").get(0).VehicleRZ);
            orm.delete(DefAction.class, "WHERE [local_id] = " + id);
            assertEquals(0, orm.getFromDb(DefAction.class, " ").size());
        } finally {
            DbDefectsHandler.getInstance().close();
            single.set(null, before);
        }
    }

    // ---------------------------------------------------------------------------------------------

    private void open() {
        // setup takes the activity through create, start and resume. The two waits then poll until
        // the catalogue has its three actions and the first form has at least one view.
        controller = Robolectric.buildActivity(DefectsActivity.class).setup();
        activity = controller.get();
        Spinner actions = activity.findViewById(R.id.toolbarSpinner);
        waitFor("the catalogue", () -> actions.getCount() == 3);
        waitFor("the form", () -> ((LinearLayout) activity.findViewById(R.id.FieldsLayout)).getChildCount() > 0);
    }

    private void gpsFix(double lat, double lon, float accuracy) {
        // The fix is stamped with the current time and handed to the shadow LocationManager. idle
        // then delivers it to listeners on the main looper.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAccuracy(accuracy);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();
    }

    private static void tapMap(MapView map, int x, int y) {
        // A down and an up at one point, 50 ms apart, make a single tap. The main looper is then
        // advanced 500 ms, far more than idle's 20 ms, so delayed work posted by the tap also
        // runs.
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Reads a TextView's text inside a list row or form view. A wrong id or view type throws
     * instead of returning a default.
     */
    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    private static void tap(View view) {
        // Touch events at (5,5) go through the view's own touch handling, which performClick would
        // bypass.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
    }

    private static void swipe(View button) {
        // A down at x 1 and an up at the width minus 1, both at y 5 and 300 ms apart, with no move
        // events in between. No idle follows, so callers wait for the outcome.
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, button.getWidth() - 1, 5, 0));
    }

    private static DefDefect defect(int actionId, String created, int valuesSaved) {
        // The Guid is random, so uploaded can pick this defect out of the server's list.
        DefDefect d = new DefDefect();
        d.Guid = java.util.UUID.randomUUID().toString();
        d.ActionId = actionId;
        d.CreatedDateTimeString = created;
        d.defValuesSaved = valuesSaved;
        d.local_id = DefDefect.Database.insert(d);
        return d;
    }

    /** The host's part of a sync: the alarm fires, and the job it enqueued runs. */
    private void runSync() throws Exception {
        // Waits for the alarm the app scheduled, fires it, and checks that job 1 is pending for
        // SyncService. The job is cancelled and its work run directly here, so the scheduler never
        // runs it a second time.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        waitFor("the alarm", () -> alarms.peekNextScheduledAlarm() != null);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        idle();
        JobScheduler jobs = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo job = jobs.getPendingJob(1);
        assertNotNull("the sync job", job);
        assertEquals(SyncService.class.getName(), job.getService().getClassName());
        jobs.cancel(1);
        runSyncJob();
        idle();
    }

    /** The host runs the job: the service's work on this thread. */
    private static void runSyncJob() throws Exception {
        SyncService service = Robolectric.buildService(SyncService.class).create().get();
        // onHandleWork is not public, so it is called by reflection on a created service with an
        // empty intent. An exception thrown inside arrives wrapped in an InvocationTargetException
        // and fails the test.
        Method work = SyncService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(service, new Intent());
    }

    /** The stand-in's read-back of what the app uploaded: the one defect of this Guid. */
    private JsonObject uploaded(String guid) throws Exception {
        // Parses the server's list of uploaded defects. It fails if the Guid appears twice or not
        // at all, so each caller also checks that the defect was stored only once.
        JsonObject found = null;
        for (JsonElement d : JsonParser.parseString(StubSession.get("Api/ProtankMobile/defects/uploadedDefects")).getAsJsonArray()) {
            if (!d.getAsJsonObject().get("Guid").getAsString().equals(guid)) continue;
            assertTrue("stored once", found == null);
            found = d.getAsJsonObject();
        }
        assertNotNull("uploaded " + guid, found);
        return found;
    }

    private static void idle() {
        // Advances the main looper by 20 ms, running only the tasks due within that time. Work
        // that can take longer is waited for with waitFor instead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }


    /** J8: the map chooser, recreated (a rotation), still shows the places it was handed. */
    @Test
    public void chooseFromMapKeepsItsMarkersWhenRecreated() {
        // One collection place is handed to the chooser, so exactly one marker is expected.
        L11CollectionPlace place = new L11CollectionPlace();
        place.Latitide = 50.0816;
        place.Longitude = 14.4232;
        ActivityController<ChooseFromMapActivity> chooser = Robolectric.buildActivity(ChooseFromMapActivity.class).setup();
        // handed straight to the screen: screens of earlier tests left on the bus would take the sticky event
        chooser.get().onChooseCollectionPlaceFromMapStickyEvent(new ChooseFromMapStickyEvent<>(List.of(place)));
        // recreate destroys and rebuilds the activity. The marker count afterwards shows the place
        // was kept across the rebuild, since no event is posted again.
        chooser.recreate();
        int markers = 0;
        for (Overlay o : ((MapView) chooser.get().findViewById(R.id.map)).getOverlays()) if (o instanceof Marker) markers++;
        assertEquals(1, markers);
    }

    /** J4: the process dies while the camera is in front; the recreated screen still hands the photo to its control. */
    @Test
    public void photoTakenOutlivesTheProcessAndAnInterruptedPermissionRequest() throws Exception {
        // The sticky event gives the camera screen action item 7 before it is built. It then
        // starts the capture with an output path, where a 64x48 JPEG is written.
        EventBus.getDefault().postSticky(new StartCameraEvent(new CameraDataDto(7)));
        ActivityController<TakePictureCameraActivity> first = Robolectric.buildActivity(TakePictureCameraActivity.class).setup();
        String path = shadowOf(first.get()).getNextStartedActivityForResult().intent.getStringExtra(MediaStore.EXTRA_OUTPUT);
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", new File(path));
        Bundle state = new Bundle();
        // The saved state, together with the static cameraDataDto set to null, leaves the bundle
        // as the screen's only source for item 7 when it is created again.
        first.saveInstanceState(state);
        Field statics = TakePictureCameraActivity.class.getDeclaredField("cameraDataDto");
        statics.setAccessible(true);
        statics.set(null, null);
        TakePictureCameraActivity take = Robolectric.buildActivity(TakePictureCameraActivity.class).create(state).start().get();
        // a permission request interrupted (empty answer) is no crash
        take.onRequestPermissionsResult(1, new String[0], new int[0]);
        // Request code 1 answered with RESULT_OK must post a sticky StartPhotoEditorEvent.
        // Removing it returns the camera data, which must hold item 7 and one image.
        shadowOf(take).callOnActivityResult(1, Activity.RESULT_OK, null);
        CameraDataDto photos = EventBus.getDefault().removeStickyEvent(StartPhotoEditorEvent.class).getmCameraData();
        assertEquals(7, photos.getDefActionItemId());
        assertEquals(1, photos.getImagesDto().size());
    }

    /** J4 (the app's camera): a picture that cannot be written to the output file comes back as cancelled. */
    @Test
    @SuppressWarnings("unchecked")
    public void appCameraReportsAPictureItCouldNotSaveAsCancelled() throws Exception {
        // The output path lies in a directory that does not exist, so writing the picture there
        // cannot succeed.
        Intent start = new Intent(context, CameraViewActivity.class)
                .putExtra(MediaStore.EXTRA_OUTPUT, new File(context.getCacheDir(), "missing/photo.jpg").getAbsolutePath());
        CameraViewActivity camera = Robolectric.buildActivity(CameraViewActivity.class, start).setup().get();
        // PictureResult and its Stub have non-public constructors. They are built by reflection so
        // that three bytes reach every listener on the camera view as if a picture had been taken.
        Constructor<PictureResult.Stub> newStub = PictureResult.Stub.class.getDeclaredConstructor();
        newStub.setAccessible(true);
        PictureResult.Stub picture = newStub.newInstance();
        picture.data = new byte[]{1, 2, 3};
        Constructor<PictureResult> newResult = PictureResult.class.getDeclaredConstructor(PictureResult.Stub.class);
        newResult.setAccessible(true);
        Field listeners = CameraView.class.getDeclaredField("mListeners");
        listeners.setAccessible(true);
        for (CameraListener l : (List<CameraListener>) listeners.get(camera.binding.cameraView)) l.onPictureTaken(newResult.newInstance(picture));
        // The screen must finish on its own and report RESULT_CANCELED.
        waitFor("the camera to close", camera::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());
    }

    /** J7's photo download: one downloader started twice hands each image to its own listener. */
    @Test
    public void oneImageDownloaderHandsEachImageToItsOwnListener() throws Exception {
        Bitmap[] got = new Bitmap[2];
        // One downloader is given two file URIs, each an 8x8 JPEG. Each listener writes only its
        // own slot of got, and the wait ends only when both slots are filled.
        WebServiceImageDownloaderAsync downloader = new WebServiceImageDownloaderAsync();
        for (int i = 0; i < 2; i++) {
            File image = File.createTempFile("photo", ".jpg", context.getCacheDir());
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", image);
            int n = i;
            downloader.download(image.toURI().toString(), (ISimpleResultListener<Bitmap>) bmp -> got[n] = bmp);
        }
        waitFor("both images", () -> got[0] != null && got[1] != null);
    }

    /** J4 drawing: laid out below a bar and to the right, the whole photo shows; a stroke after the drawing is read shows too. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void drawingShowsTheWholePhotoAndStrokesAfterARead() {
        // A 100x200 white photo with a 10-pixel blue strip on its right edge. Laid out at (20,56)
        // to (120,256), the view is the same size as the photo, so pixel (99,199) of the drawn
        // result must be blue, with the bottom-right corner intact.
        Bitmap photo = Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        new Canvas(photo).drawRect(90, 0, 100, 200, blue);
        DrawingView drawing = new DrawingView(context, photo, null);
        drawing.layout(20, 56, 120, 256);
        Bitmap shown = Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888);
        drawing.draw(new Canvas(shown));
        assertEquals(Color.BLUE, shown.getPixel(99, 199));

        drawing.getDrawnBitmap(); // read, as the editor does when another photo is picked
        // The stroke from (10,10) to (50,10), given in view coordinates, must show red at pixel
        // (30,10) even after the drawing has been read.
        long t = SystemClock.uptimeMillis();
        drawing.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        drawing.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 10, 0));
        drawing.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, 10, 0));
        drawing.draw(new Canvas(shown));
        assertEquals(Color.RED, shown.getPixel(30, 10));
    }

    /** J5: a place handed back from the map as another copy of a grid place is the place checked. */
    @Test
    public void placeChosenFromTheMapAsACopyIsCheckedInTheGrid() {
        open();
        ShadowDialog.getLatestDialog().findViewById(R.id.DialogOkButton).performClick();
        View collection = ((LinearLayout) activity.findViewById(R.id.FieldsLayout)).getChildAt(3);
        waitFor("today's collections", () -> ((Spinner) collection.findViewById(R.id.collectionsSpinner)).getCount() == 3);
        // The copy shares only ID_COLLECTION_PLACE 9102 with a place in the grid. The grid must
        // then check its own entry with that id.
        L11CollectionPlace copy = new L11CollectionPlace();
        copy.ID_COLLECTION_PLACE = 9102;
        // The sticky post reaches the collection control on the bus, and idle lets the adapter
        // update its checked item.
        EventBus.getDefault().postSticky(new ChosenFromMapStickyEvent<>(copy));
        idle();
        BaseListAdapter<?> places = (BaseListAdapter<?>) ((RecyclerView) collection.findViewById(R.id.imagesRecyclerView)).getAdapter();
        assertEquals(9102, ((L11CollectionPlace) places.getCheckedItem()).ID_COLLECTION_PLACE);
    }

    /** J7: a container without a construction, chosen after one with it, saves no construction. */
    @Test
    public void containerWithoutAConstructionSavesNone() throws Exception {
        open();
        ShadowDialog.getLatestDialog().findViewById(R.id.DialogCancelButton).performClick();
        ((Spinner) activity.findViewById(R.id.toolbarSpinner)).setSelection(1);
        LinearLayout fields = activity.findViewById(R.id.FieldsLayout);
        waitFor("the containers form", () -> fields.getChildCount() == 17);
        RecyclerView constructions = fields.getChildAt(1).findViewById(R.id.itemsRecyclerView);
        // The construction list in child 1 must have its three entries before the fix, so the
        // nearest container can fill it.
        waitFor("the code books", () -> constructions.getAdapter().getItemCount() == 3);
        gpsFix(50.0808, 14.4251, 4);
        waitFor("the nearest container", () -> "N-1001".equals(text(fields.getChildAt(4), R.id.valueTextView)));
        // An empty PassportContainerModel posted as the selection replaces the nearest container.
        // Item 22 is then saved as the text "null".
        EventBus.getDefault().post(new PassportContainerSelectedEvent(new PassportContainerModel()));
        swipe(activity.findViewById(R.id.sendButton));
        waitFor("the toast", () -> "Přidáno do fronty k odeslání".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("null", DefValue.Database.get(" WHERE ActionItemId = 22").get(0).Value);
    }

    /** J9, J3: a form switched away from the RFID fields closes the reader; a cleared form's controls leave the bus. */
    @Test
    @Config(shadows = ExternalRfidTest.RecordingUsbManager.class)
    public void switchedAndClearedFormsReleaseTheReaderAndTheControls() {
        ExternalRfidTest.attach("/dev/bus/usb/001/002", UsbConstants.USB_CLASS_HID, UsbConstants.USB_ENDPOINT_XFER_INT);
        DefectsActivity.Companion.setStartupActionSystemName("NewSewerDrainAction");
        open();
        LinearLayout fields = activity.findViewById(R.id.FieldsLayout);
        waitFor("the reader", () -> "Připraveno ke čtení RFID".equals(text(fields.getChildAt(3), R.id.scannerStatusTextView)));
        ((Spinner) activity.findViewById(R.id.toolbarSpinner)).setSelection(1);
        waitFor("the containers form", () -> fields.getChildCount() == 17);
        // Switching to the containers form must stop the reader. This is polled through
        // isInstanceRunning.
        waitFor("the reader closed", () -> !ExternalRfid.isInstanceRunning());
        // The containers form's controls subscribe to PassportContainerSelectedEvent. Once
        // EmptyDefectActionSelectedEvent has cleared the form, no subscriber for it may remain.
        assertTrue(EventBus.getDefault().hasSubscriberForEvent(PassportContainerSelectedEvent.class));
        EventBus.getDefault().post(new EmptyDefectActionSelectedEvent());
        assertFalse(EventBus.getDefault().hasSubscriberForEvent(PassportContainerSelectedEvent.class));
    }
}
