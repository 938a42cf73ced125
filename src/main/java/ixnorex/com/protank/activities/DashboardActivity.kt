/*
 * Shows the module dashboard: a grid of the modules in ModuleRepository that opens each module's
 * activity when tapped. onCreate binds the views, sets up the toolbar, registers a callback in
 * ModulesStarter, fills the grid and asks for location and storage permissions. It opens the only
 * module directly when there is just one and the permissions are already granted. When online, it
 * refreshes startup data with a fresh access token, stores it and rebuilds the grid, while
 * showLoading swaps a loading panel with the grid.
 */
package ixnorex.com.protank.activities

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.RecyclerView
import ixnorex.com.core.auth.AuthHelper
import ixnorex.com.core.auth.ContextAuthHelper
import ixnorex.com.core.auth.CopiedUtils.AuthStateActionCallback
import ixnorex.com.core.business.ModulesStarter
import ixnorex.com.core.controls.GridAutofitLayoutManager
import ixnorex.com.core.constants.HttpStatusCode
import ixnorex.com.core.helpers.BaseFunctions
import ixnorex.com.core.helpers.GlobalVariables
import ixnorex.com.core.helpers.NetworkUtility
import ixnorex.com.core.helpers.Storage.StorageHelper
import ixnorex.com.core.interfaces.IClickListener
import ixnorex.com.core.models.ApiError
import ixnorex.com.core.models.Module
import ixnorex.com.core.models.StartupData
import ixnorex.com.core.repositories.ModuleRepository
import ixnorex.com.core.webService.WebService
import ixnorex.com.module_defects.activities.DefectsActivity
import ixnorex.com.module_sewer_drain.MainActivity
import ixnorex.com.module_traffic_analysis.activities.TrafficAnalysisActivity
import ixnorex.com.module_trash_collection.activities.TrashCollectionActivity
import ixnorex.com.protank.R
import ixnorex.com.protank.activities.settings.SettingsActivity
import ixnorex.com.protank.adapters.ModulesRecyclerViewAdapter
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DashboardActivity : AppCompatActivity() {

    private val activity: Activity
        get() = this

    private var toolbar: Toolbar? = null
    private lateinit var ModulesRecyclerView: RecyclerView
    private var BuildTextView: TextView? = null
    private lateinit var LoadingLinearLayout: LinearLayout

    /**
     * requestPermission and hasAllPermission check these three permissions one by one, and they
     * are requested together under request code 1.
     */
    private val permissionsArray = arrayOf<String>(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.app_activity_dashboard)

        // Must run first, because setSupportActionBar takes the toolbar assigned here and
        // setRecyclerView and showLoading use the lateinit views.
        initViewVariables()
        initToolbar()
        // The lambda captures this activity, so ModulesStarter can start DefectsActivity through
        // it with the sewer-drain startup action.
        ModulesStarter.startDefectsWithNewSewerDrainAction = {startDefectsWithNewSewerDrainAction()}
        BuildTextView!!.setText(BaseFunctions.getBuildDateTimeString())
        setRecyclerView()
        requestPermission()

        // requestPermissions answers asynchronously, so this reads the state from before any new
        // grant, and on a first launch without grants the single module is not opened.
        if(hasAllPermission()) {
            val modules = ModuleRepository.Modules
            if (modules.size == 1) {
                moduleClicked(modules.get(0))
            }
        }

        // Hides the loading panel first so the grid shows when offline; wsLoadStartupData shows
        // the panel again while its request runs.
        showLoading(false);
        if (NetworkUtility.isOnline(this)){
            wsLoadStartupData();
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.dashboard, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.action_logout) {
            AuthHelper(this).signOut();
            return true
        }
        else if (id == R.id.action_settings) {
            BaseFunctions.startActivity(this, SettingsActivity::class.java);
            return true
        }
        return super.onOptionsItemSelected(item)
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            1 -> {
                if (grantResults.size > 0) {
                }
            }
        }
    }


    /**
     * Called in onCreate and again after startup data is saved. Each call builds a new adapter
     * from the current ModuleRepository.Modules and sends taps to moduleClicked.
     */
    fun setRecyclerView(){
        val modules = ModuleRepository.Modules

        val gridAutofitLayoutManager = GridAutofitLayoutManager(this, 160)
        ModulesRecyclerView.setHasFixedSize(true)
        ModulesRecyclerView.setLayoutManager(gridAutofitLayoutManager)

        val adapter = ModulesRecyclerViewAdapter(this, modules);
        ModulesRecyclerView.setAdapter(adapter);
        adapter.setOnClickListener(object : IClickListener<Module> {
            override fun OnClick(item: Module) {
                moduleClicked(item);
            }
        })
    }

    /**
     * Stores the module in GlobalVariables.ActiveModule before launching anything. The checks are
     * separate ifs on ModuleId, so a module whose id none of them matches is stored but opens
     * nothing.
     */
    private fun moduleClicked(module: Module){
        GlobalVariables.ActiveModule = module;
        if(module.ModuleId == Module.ModuleIdEnum.TrafficAnalysis.moduleId) {
            BaseFunctions.startActivity(this, TrafficAnalysisActivity::class.java);
        }
        if(module.ModuleId == Module.ModuleIdEnum.TrashCollection.moduleId){
            TrashCollectionActivity.setSelectedModule(module);
            BaseFunctions.startActivity(this, TrashCollectionActivity::class.java);
        }
        // Handled exactly like TrashCollection: the module is handed to TrashCollectionActivity
        // before that activity starts.
        if(module.ModuleId == Module.ModuleIdEnum.TrashCollectionLitterbin.moduleId){
            TrashCollectionActivity.setSelectedModule(module);
            BaseFunctions.startActivity(this, TrashCollectionActivity::class.java);
        }
        if(module.ModuleId == Module.ModuleIdEnum.Defects.moduleId || module.ModuleId == Module.ModuleIdEnum.DefectsToDelete.moduleId){
            startDefects();
        }
        if(module.ModuleId == Module.ModuleIdEnum.SewerDrains.moduleId) {
            BaseFunctions.startActivity(this, MainActivity::class.java);
        }
    }


    private fun startDefects(){
        BaseFunctions.startActivity(this, DefectsActivity::class.java);
    }

    private fun startDefectsWithNewSewerDrainAction(){
        // Both companion values are set before startActivity so they are in place when
        // DefectsActivity starts.
        DefectsActivity.closeActivityAfterSend = true
        DefectsActivity.startupActionSystemName = "NewSewerDrainAction"
        BaseFunctions.startActivity(this, DefectsActivity::class.java)
    }

    private fun requestPermission(){
        // Asks only when a TrafficAnalysis or TrashCollection module is present and at least one
        // of the three permissions is missing; all three are then requested together.
        if ((ModuleRepository.hasModule(Module.ModuleIdEnum.TrafficAnalysis) || ModuleRepository.hasModule(Module.ModuleIdEnum.TrashCollection)) &&
                (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(this, permissionsArray, 1)
        }
    }

    /**
     * Returns false at the first permission not granted, and true only when every entry of
     * permissionsArray is granted.
     */
    private fun hasAllPermission(): Boolean{
        for (permission: String in permissionsArray)
        {
            if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
            {
                return false;
            }
        }
        return true;
    }


    private fun initToolbar() {
        setSupportActionBar(toolbar)
        val actionbar = supportActionBar
        if (actionbar != null) {
            actionbar.setHomeButtonEnabled(true)
            actionbar.setTitle("Dashboard")
            actionbar.setDisplayHomeAsUpEnabled(false)
        }
    }

    private fun initViewVariables() {
        toolbar = findViewById(R.id.toolbar)
        ModulesRecyclerView = findViewById(R.id.ModulesRecyclerView)
        BuildTextView = findViewById(R.id.BuildTextView)
        LoadingLinearLayout = findViewById(R.id.LoadingLinearLayout)
    }


    private fun wsLoadStartupData(){
        showLoading( true)

        // Runs the request inside the token callback so it carries a refreshed authorization
        // header; if the refresh fails, it only hides the loading panel.
        ContextAuthHelper(this).performActionWithFreshTokens(object : AuthStateActionCallback {
            override fun execute(accessToken: String?, accessTokenAuthorizationHeader: String?, idToken: String?, exception: Exception?) {
                if (exception != null) {
                    showLoading(false)
                } else {
                    val call = WebService.Core(this@DashboardActivity).getStartupData(accessTokenAuthorizationHeader)
                    call.enqueue(object : Callback<StartupData> {
                        override fun onResponse(call: Call<StartupData>, response: Response<StartupData>) {
                            // A 200 stores the body, rebuilds the grid and hides loading. A 401
                            // signs out and leaves the loading panel visible. Any other code shows
                            // and logs the parsed API error message.
                            if(response.code() == HttpStatusCode.OK) {
                                val data = response.body()
                                StorageHelper.saveStartupData(applicationContext, data)
                                setRecyclerView()
                                showLoading(false)
                            }
                            else if (response != null && response.code() == HttpStatusCode.Unauthorized) {
                                AuthHelper(this@DashboardActivity).signOut()
                            }
                            else {
                                val error = ApiError.parseError(response);
                                BaseFunctions.showToastLong(this@DashboardActivity, error.Message);
                                Log.e("ERR", error.Message ?: "");
                                showLoading(false)
                            }
                        }

                        // The request failed without a response: shows and logs the throwable's
                        // message, or an empty string if it has none, then hides loading.
                        override fun onFailure(call: Call<StartupData>, t: Throwable) {
                            BaseFunctions.showToastLong(this@DashboardActivity, t.message ?: "")
                            Log.e("ERR", t.message ?: "")
                            showLoading(false);
                        }
                    })
                }
            }
        })
    }


    /**
     * Shows the loading panel and hides the grid, or the reverse, so only one of them is visible
     * at a time.
     */
    fun showLoading(show: Boolean) {
        LoadingLinearLayout.setVisibility(if (show) View.VISIBLE else View.GONE)
        if (ModulesRecyclerView != null) ModulesRecyclerView.setVisibility(if (show) View.GONE else View.VISIBLE)
    }

}
