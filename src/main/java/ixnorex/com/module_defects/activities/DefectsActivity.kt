/*
 * Runs the defects screen. On creation it prepares the defects database, sets up the toolbar and
 * the main fragment, and then loads defect actions from the web service. On success it stores
 * them, and on failure it falls back to the stored copy; either way the toolbar spinner is filled
 * from the database. While started it is registered on EventBus and bound to LocationService, and
 * location events update the shared gpsLocation, persist the last coordinates and redraw the
 * GPS-strength icon. While resumed, a timer refreshes the unsent-defects badge every five seconds.
 * Menu views are looked up only in onCreateOptionsMenu, so the menu helpers do nothing until that
 * has run.
 */
package ixnorex.com.module_defects.activities

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.os.IBinder
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.material.snackbar.Snackbar

import java.util.Timer
import java.util.TimerTask

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.osmdroid.util.GeoPoint

import ixnorex.com.core.auth.ContextAuthHelper
import ixnorex.com.core.auth.CopiedUtils.AuthStateActionCallback
import ixnorex.com.core.constants.HttpStatusCode
import ixnorex.com.core.eventBusEvents.LocationChangedEvent
import ixnorex.com.core.eventBusEvents.LocationDisabledEvent
import ixnorex.com.core.eventBusEvents.LocationEnabledEvent
import ixnorex.com.core.helpers.BaseFunctions
import ixnorex.com.core.helpers.Storage.StorageHelper
import ixnorex.com.core.helpers.Storage.defects.StorageHelperDefects
import ixnorex.com.core.interfaces.IDestroyListener
import ixnorex.com.core.models.ApiError
import ixnorex.com.core.models.Module
import ixnorex.com.core.repositories.ModuleRepository
import ixnorex.com.core.services.LocationService
import ixnorex.com.module_defects.R
import ixnorex.com.module_defects.database.DbDataProvider
import ixnorex.com.module_defects.database.DbDefectsHandler
import ixnorex.com.module_defects.eventBusEvents.DefectActionSelectedEvent
import ixnorex.com.module_defects.eventBusEvents.DefectSavedEvent
import ixnorex.com.module_defects.eventBusEvents.EmptyDefectActionSelectedEvent
import ixnorex.com.module_defects.fragments.MainFragment
import ixnorex.com.module_defects.helpers.DefectsCameraBitmapCache
import ixnorex.com.module_defects.models.DefAction
import ixnorex.com.module_defects.models.DefSyncModel
import ixnorex.com.module_defects.models.to_send.DefDefect
import ixnorex.com.module_defects.models.to_send.DefPhoto
import ixnorex.com.module_defects.webService.MDMDefWebService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DefectsActivity : AppCompatActivity() {
    /**
     * Set when the bound service connects and cleared when it disconnects. It stays null until the
     * binding started in onStart completes, and the GPS icon click expects it to be set.
     */
    private var locationService: LocationService? = null

    private lateinit var toolbar: Toolbar
    private lateinit var toolbarSpinner: Spinner
    private lateinit var debugTextView: TextView
    private lateinit var coordinatorLayout: CoordinatorLayout
    private lateinit var MainFrameLayout: FrameLayout

    /**
     * These two are found inside the menu items' action views in onCreateOptionsMenu, so they are
     * uninitialized until the menu exists; the helpers check the MenuItem fields first for that
     * reason.
     */
    private lateinit var unsentDefectsCountTextView: TextView
    private lateinit var menuGpsImageView: ImageView

    private lateinit var locationServiceConnection: ServiceConnection
    /**
     * Stays null until the spinner is first filled from the database; the selection listener
     * ignores callbacks while it is null.
     */
    private var defActionAdapter: ArrayAdapter<DefAction>? = null
    /**
     * Created in onResume and cancelled in onPause, so the badge refreshes only while the activity
     * is in front. A new Timer is made on each resume because a cancelled Timer cannot be
     * scheduled again.
     */
    private var displayUnsentDefectsTimer: Timer? = null

    /**
     * These stay null until onCreateOptionsMenu runs; setMenuGps, setMenuMapIcon and
     * setMenuUnsentDefectsCount treat null as "no menu yet" and return.
     */
    private var menuGps: MenuItem? = null
    private var menuMap: MenuItem? = null
    private var menuUnsentDefectsCount: MenuItem? = null

    internal val activity: Activity
        get() = this

    internal val context: Context
        get() = activity

    /**
     * Static state shared with other screens that outlives this activity instance; gpsLocation and
     * manualyEnteredLocation survive recreation.
     */
    companion object {
        /**
         * Holds the latest fix from LocationChangedEvent or from a tap on the GPS icon. It is
         * reset to null when the bound location service reports its own destruction.
         */
        var gpsLocation: Location? = null
        /**
         * Read here only to choose the map icon: a non-null value shows the selected variant.
         */
        var manualyEnteredLocation: GeoPoint? = null
        /**
         * Consumed once by setStartupAction, which clears it so later reloads fall back to the
         * remembered action id.
         */
        var startupActionSystemName: String? = null
        var closeActivityAfterSend = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run before anything reads the defects tables, which the database fallback and the
        // badge timer both do.
        DbDefectsHandler.initializeInstance(context)
        this.setContentView(R.layout.def_activity_defects)

        //check if all permissions allowed
        requestPermission()

        // The order matters. The connection object must exist before onStart binds, and the views
        // must be found before the toolbar, the spinner listener and the loading snackbar use
        // them.
        initServicesConnections()
        initViewVariables()
        initToolbar()
        addEventHandlers()
        setMainFragment()

        // Starts the network load; the spinner stays empty until the callback or the fallback
        // fills it from the database.
        wsLoadDefectActions()

        ///delete previously cached defects camera taken pictures
        DefectsCameraBitmapCache(context).deleteAll()

        ///clear the cache  if somebody changed the url
        if (hasUrlChanged()) DbDataProvider.deleteL11Collections()
        // Saved after the comparison so the next launch compares against this run's URL. On a
        // first launch nothing is stored yet, so hasUrlChanged returns false and nothing is
        // deleted.
        StorageHelperDefects.lastDefectBaseUrl.save(context, ModuleRepository.getModuleUrl(context, Module.ModuleIdEnum.Defects))

    }

    /**
     * The icons are redrawn because gpsLocation and manualyEnteredLocation are shared statics that
     * can change while another screen is in front.
     */
    override fun onResume() {
        super.onResume()
        this.setMenuMapIcon()
        this.setMenuGps(gpsLocation)
        initTimers()
    }

    /**
     * Pairs with initTimers in onResume so no badge refresh runs in the background.
     */
    override fun onPause() {
        super.onPause()
        cancelTimers()
    }

    /**
     * Registering in onStart and unregistering in onStop keeps EventBus subscriptions balanced.
     * BIND_AUTO_CREATE creates the service if it is not already running.
     */
    public override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)

        val intent = Intent(this, LocationService::class.java)
        bindService(intent, locationServiceConnection, Context.BIND_AUTO_CREATE)
    }

    public override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)

        // Mirrors the bind in onStart; unbinding a connection that was never bound throws
        // IllegalArgumentException.
        unbindService(locationServiceConnection)
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_defects, menu)


        // Storing these items is what lets the helper methods know that the menu now exists.
        this.menuGps = menu.findItem(R.id.nav_gps_strength)
        this.menuMap = menu.findItem(R.id.nav_map)
        this.menuUnsentDefectsCount = menu.findItem(R.id.nav_unsent_defects_count)

        // This is the same item as menuUnsentDefectsCount; its action view holds the badge
        // TextView.
        val nav_unsent_defects_count = menu.findItem(R.id.nav_unsent_defects_count)
        unsentDefectsCountTextView = nav_unsent_defects_count.actionView.findViewById(R.id.UnsentDefectsCountTextView)

        val nav_gps_strength = menu.findItem(R.id.nav_gps_strength)
        menuGpsImageView = nav_gps_strength.actionView.findViewById(R.id.menuSignalStrengthImageView)

        // A tap reads the service's current location directly instead of waiting for the next
        // event. It then redraws the icon and, when a fix exists, shows its accuracy in metres as
        // a toast.
        nav_gps_strength.actionView.setOnClickListener {
            gpsLocation = locationService!!.location
            setMenuGps(gpsLocation)
            if (gpsLocation != null) {
                BaseFunctions.showToastLong(context, "Přesnost polohy " + gpsLocation!!.accuracy + "m.")
            }
        }
        // Applies the current state at once, since earlier calls returned early while the menu
        // items were null.
        setMenuMapIcon()
        setMenuGps(gpsLocation)

        setMenuUnsentDefectsCount()
        return true
    }

    /**
     * The map item opens SetLocationActivity and the reload item repeats the network load. The
     * superclass result is returned, so these items are not reported as consumed here.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        //noinspection SimplifiableIfStatement
        if (id == R.id.nav_map) {
            BaseFunctions.startActivity(activity, SetLocationActivity::class.java)
        }

        //sync
        if (id == R.id.nav_reload) {
            wsLoadDefectActions()
        }


        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {

        when (requestCode) {
            1 -> if (grantResults.size > 0) {
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDefActionSelected(event: DefectActionSelectedEvent) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLocationChanged(event: LocationChangedEvent) {
        // Null events are dropped so that a missing fix never overwrites the last known location.
        if (event.location == null) return
        gpsLocation = event.location

        debugTextView.text = event.location?.accuracy.toString() + " "

        if (gpsLocation != null) {
            // The last coordinates are persisted as Float values on every non-null fix.
            StorageHelper.LastLatitude.save(context, gpsLocation!!.latitude.toFloat())
            StorageHelper.LastLongitude.save(context, gpsLocation!!.longitude.toFloat())
        }
        setMenuGps(gpsLocation)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLocationEnabled(event: LocationEnabledEvent) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLocationDisabled(event: LocationDisabledEvent) {
        // Redraws the icon with the last stored fix, then offers the system location settings.
        setMenuGps(gpsLocation)
        showGpsNotEnableDialog()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDefectSavedEvent(event: DefectSavedEvent) {
        // A saved defect can change both the unsent count and the map selection state, so both are
        // refreshed.
        setMenuMapIcon()
        setMenuUnsentDefectsCount()
    }

    /**
     * OK opens the system location source settings; the cancel button only closes the dialog.
     */
    private fun showGpsNotEnableDialog() {
        val builder = AlertDialog.Builder(this)

        builder.setMessage("Checte-li pokračovat, povolte zařízení zapnout zjišťování polohy pomocí služeb určování polohy.")

        builder.setPositiveButton("OK") { _, _ ->
            val intent = Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            startActivity(intent)
        }

        builder.setNegativeButton("ZRUŠIT") { _, _ -> }

        val dialog = builder.create()
        dialog.show()
    }

    /**
     * Returns true only when a URL was stored earlier and it differs from the current module URL.
     * With no stored URL the result is false, so the cached collections are kept.
     */
    private fun hasUrlChanged(): Boolean {
        val lastBaseUrl = StorageHelperDefects.lastDefectBaseUrl.get(context, null)
        val currentBaseUrl = ModuleRepository.getModuleUrl(context, Module.ModuleIdEnum.Defects)

        return if (lastBaseUrl == null)
            false
        else currentBaseUrl != lastBaseUrl
    }

    private fun initTimers() {
        displayUnsentDefectsTimer = Timer()
        // The first run comes after 1 s and later runs every 5 s. TimerTask runs on the timer's
        // own thread, so the view update is posted to the UI thread.
        displayUnsentDefectsTimer!!.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                activity.runOnUiThread { setMenuUnsentDefectsCount() }
            }
        }, 1000, 5000)
    }

    /**
     * Cancel stops future runs. The field keeps the cancelled instance until the next onResume
     * replaces it.
     */
    private fun cancelTimers() {
        if (displayUnsentDefectsTimer != null)
            displayUnsentDefectsTimer!!.cancel()
    }

    /**
     * Counts defects, not rows: the local ids of defects whose DefectId is 0 are merged in a set
     * with the defect ids of photos not yet uploaded. Example: defect 7 unsent, two unuploaded
     * photos of defect 7 and one of defect 9 gives the set {7, 9}, so the badge shows 2. The badge
     * is hidden at 0.
     */
    internal fun setMenuUnsentDefectsCount() {
        if (menuUnsentDefectsCount == null) return
        var unsentDefectsCount = 0

        //unsent defects
        val unsentDefectIds = HashSet<Long>()
        val defectsNotSentToWebService = DefDefect.Database.get(" WHERE DefectId == 0 ")
        for (defect in defectsNotSentToWebService) {
            unsentDefectIds.add(defect.local_id)
        }
        val defectPhotosNotUploaded = DefPhoto.Database.get(" WHERE uploaded = 0")
        for (photo in defectPhotosNotUploaded) {
            unsentDefectIds.add(photo.local_defect_id)
        }
        unsentDefectsCount += unsentDefectIds.size

        menuUnsentDefectsCount!!.isVisible = unsentDefectsCount > 0
        unsentDefectsCountTextView.text = "" + unsentDefectsCount
    }

    /**
     * The thresholds run from loosest to strictest, and each match overwrites the image, so the
     * strictest threshold passed wins. Example: an accuracy of 15 m passes <5000, <100 and <20 but
     * not <5, so it ends on strength 3. An accuracy of 5000 m or more sets no image and keeps the
     * previous one.
     */
    private fun setMenuGps(location: Location?) {
        if (this.menuGps == null) return

        if (location == null) {
            menuGpsImageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.menu_signal_strength_0))
            return
        }

        if (location.accuracy < 5000)
            menuGpsImageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.menu_signal_strength_1))
        if (location.accuracy < 100)
            menuGpsImageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.menu_signal_strength_2))
        if (location.accuracy < 20)
            menuGpsImageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.menu_signal_strength_3))
        if (location.accuracy < 5)
            menuGpsImageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.menu_signal_strength_4))
    }

    /**
     * The icon reflects only whether a manual location is currently set.
     */
    private fun setMenuMapIcon() {
        if (this.menuMap == null) return

        if (manualyEnteredLocation != null) {
            this.menuMap!!.icon = ContextCompat.getDrawable(activity, R.drawable.menu_map_selected)
        } else {
            this.menuMap!!.icon = ContextCompat.getDrawable(activity, R.drawable.menu_map_unselected)
        }
    }

    private fun addEventHandlers() {
        // Setting the adapter or a selection can also fire this callback, so a database reload
        // re-posts the selected action.
        toolbarSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>, view: View?, position: Int, id: Long) {
                if (defActionAdapter != null) {
                    val selectedAction = defActionAdapter!!.getItem(position)
                    // The event is posted even when getItem returns null; only a non-null action's
                    // id is remembered for the next startup.
                    EventBus.getDefault().post(DefectActionSelectedEvent(selectedAction))
                    if (selectedAction != null) {
                        StorageHelperDefects.lastSelectedActionId.save(activity, selectedAction.IdAction)
                    }
                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>) {

            }
        }

    }

    /**
     * Uses replace rather than add, so the container ends up holding a single MainFragment each
     * time this runs.
     */
    private fun setMainFragment() {
        val mf = MainFragment.newInstance(null)
        val fm = supportFragmentManager
        val ft = fm.beginTransaction()
        ft.replace(R.id.MainFrameLayout, mf)
        ft.commit()
    }

    private fun wsLoadDefectActions() {
        // The indefinite snackbar stays until one of the result paths below dismisses it.
        val snackbar = Snackbar.make(coordinatorLayout, "Loading", Snackbar.LENGTH_INDEFINITE)
        snackbar.show()

        // Tokens are refreshed before the call. On an auth exception the load skips the network
        // and fills the spinner from the database.
        ContextAuthHelper(this).performActionWithFreshTokens(object : AuthStateActionCallback {
            override fun execute(accessToken: String?, accessTokenAuthorizationHeader: String?, idToken: String?, ex: Exception?) {
                if (ex != null) {
                    if (context != null) {
                        snackbar.dismiss()
                        showSnackbarFailedLoad()
                        dbLoadDefectActions()
                    }
                    return
                }

                MDMDefWebService.Def(this@DefectsActivity).getDefectActions(accessTokenAuthorizationHeader).enqueue(object : Callback<DefSyncModel> {
                    override fun onResponse(call: Call<DefSyncModel>, response: Response<DefSyncModel>) {
                        snackbar.dismiss()

                        // On 200 the actions are sorted, saved and then read back from the
                        // database, so the spinner always shows stored data. On 401 the user is
                        // logged out and the spinner is not refilled. Any other code reports a
                        // failure and uses the stored copy.
                        if (response.code() == HttpStatusCode.OK) {
                            val defActionTemplates = response.body()
                            if (defActionTemplates != null) {
                                // Sorts by Order and breaks ties by DisplayText. Example: (2,B),
                                // (1,C), (1,A) becomes (1,A), (1,C), (2,B). A null DefActions list
                                // stays null through the safe call.
                                defActionTemplates.DefActions = defActionTemplates.DefActions
                                       ?.sortedWith(compareBy({ it.Order }, { it.DisplayText }))
                            }
                            DbDataProvider.saveDefData(defActionTemplates)
                            dbLoadDefectActions()
                        } else if (response.code() == HttpStatusCode.Unauthorized) {
                            BaseFunctions.logout(activity)
                        } else {
                            ApiError.parseError(response)
                            showSnackbarFailedLoad()
                            dbLoadDefectActions()
                        }
                    }

                    // Reached on network errors or when the response cannot be converted; it falls
                    // back to the stored actions.
                    override fun onFailure(call: Call<DefSyncModel>, t: Throwable) {
                        snackbar.dismiss()
                        showSnackbarFailedLoad()
                        dbLoadDefectActions()
                    }
                })

            }

        })
    }

    /**
     * This is where every load path fills the spinner, except the logout path.
     */
    internal fun dbLoadDefectActions() {
        initToolbarSpinnerFromDb()
    }

    internal fun showSnackbarFailedLoad() {
        val snackbar = Snackbar.make(coordinatorLayout, "Load failed", Snackbar.LENGTH_LONG)
        snackbar.setAction("OK") { snackbar.dismiss() }
        snackbar.show()
    }

    private fun initServicesConnections() {

        locationServiceConnection = object : ServiceConnection {

            override fun onServiceConnected(className: ComponentName, service: IBinder) {
                // The cast expects the binder returned by LocationService to be its MyBinder. The
                // destroy listener clears the shared fix so that a fix from a destroyed service is
                // not shown.
                locationService = (service as LocationService.MyBinder).service
                locationService!!.setOnDestroyListener(object : IDestroyListener {
                    override fun onDestroy() {
                        gpsLocation = null
                    }
                })

                locationService!!.location
            }

            override fun onServiceDisconnected(className: ComponentName) {
                locationService = null
            }
        }
    }

    private fun initToolbar() {
        // The toolbar becomes the action bar, so the options menu is inflated into it; its title
        // is cleared.
        setSupportActionBar(toolbar)
        if (supportActionBar != null)
            supportActionBar!!.title = ""
    }

    private fun initViewVariables() {
        toolbar = findViewById(R.id.toolbar)
        toolbarSpinner = findViewById(R.id.toolbarSpinner)
        debugTextView = findViewById(R.id.DebugTextView)
        coordinatorLayout = findViewById(R.id.CoordinatorLayout)
        MainFrameLayout = findViewById(R.id.MainFrameLayout)
    }

    ///Load actions from db
    private fun initToolbarSpinnerFromDb() {
        // A new adapter is built on each load, replacing the old one. An empty list posts
        // EmptyDefectActionSelectedEvent, because the spinner then has nothing to select and the
        // selection listener cannot report anything.
        val defActions = DbDataProvider.getActionsFromDb()
        defActionAdapter = ArrayAdapter(activity, R.layout.def_spinner_item_toolbar, defActions)
        defActionAdapter!!.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        toolbarSpinner.adapter = defActionAdapter
        this.setStartupAction(defActions)

        if (defActions.size == 0) EventBus.getDefault().post(EmptyDefectActionSelectedEvent())
    }

    /// Select the last selected defect action, or the one requested by its system name
    private fun setStartupAction(defActions: List<DefAction>) {
        // -999 is the fallback when no id has been stored; then no action matches unless one
        // actually has that id.
        val lastSelectedActionId = StorageHelperDefects.lastSelectedActionId.get(activity, -999)

        var startupAction: DefAction? = defActions.firstOrNull { it.IdAction == lastSelectedActionId }

        // A requested system name takes priority over the remembered id, even if no action has
        // that name, in which case the selection is left unchanged. The name is cleared after one
        // use.
        if (startupActionSystemName != null) {
            startupAction = defActions.firstOrNull { it.SystemName == startupActionSystemName }
            startupActionSystemName = null
        }

        if (startupAction != null) {
            val index = defActions.indexOf(startupAction)
            toolbarSpinner.setSelection(index)
        }
    }

    private fun requestPermission() {
        // The request is made only when one of the checked permissions is missing. Request code 1
        // matches the branch in onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    arrayOf(
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.WAKE_LOCK
                    ),
                    1)
        }
    }


}
