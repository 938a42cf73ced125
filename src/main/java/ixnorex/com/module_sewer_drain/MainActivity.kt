/*
 * Hosts the sewer-drain screen. It inflates a data-bound layout and places the UI, menu and map
 * fragments in their frames. It turns SharedViewModel's loading flags and one-shot events into
 * snackbars and a dialog. Two SignalR channels, vehicle positions and sewer drains on the work
 * plan, are initialised in onCreate, connected in onResume and stopped in onPause and onStop. A
 * companion field keeps a static reference to the current activity.
 */
package ixnorex.com.module_sewer_drain

import android.app.Activity
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.android.material.snackbar.Snackbar

import ixnorex.com.module_sewer_drain.databinding.SdActivityMainBinding
import ixnorex.com.module_sewer_drain.dialogs.NewSewerDrainsInfoDialog
import ixnorex.com.module_sewer_drain.fragments.MapFragment
import ixnorex.com.module_sewer_drain.fragments.MapMenuFragment
import ixnorex.com.module_sewer_drain.fragments.UiFragment
import ixnorex.com.module_sewer_drain.ui.SharedViewModel
import ixnorex.com.module_sewer_drain.webService.SignalRSewerDrainOnWorkPlan
import ixnorex.com.module_sewer_drain.webService.SignalRVehiclePosition

class MainActivity: AppCompatActivity() {

    private lateinit var binding: SdActivityMainBinding

    /**
     * One snackbar is shared by four loading flags, so whichever flag changed last decides whether
     * it is visible; work plans get their own snackbar.
     */
    internal lateinit var loadingSnackbar: Snackbar
    private lateinit var loadingWorkPlansSnackbar: Snackbar

    /**
     * Resolved lazily on first use in subscribe, and scoped to this activity, so the same instance
     * survives rotation.
     */
    private val viewModel : SharedViewModel by lazy {
        ViewModelProviders.of(this).get(SharedViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Assigned before anything else so the static reference points at the new instance after a
        // recreation.
        activity = this
        binding = DataBindingUtil.setContentView(this, R.layout.sd_activity_main)
        binding.lifecycleOwner = this

        // Both snackbars anchor to binding.root, so they can only be built after setContentView.
        loadingSnackbar = Snackbar.make(binding.root, "Loading", Snackbar.LENGTH_INDEFINITE)
        loadingWorkPlansSnackbar = Snackbar.make(binding.root, "Loading", Snackbar.LENGTH_INDEFINITE)

        // After a recreation (rotation) the fragment manager has restored the fragments already.
        if (savedInstanceState == null) {
            setUiFragment()
            setFabMenuFragment()
            setMapFragment()
        }

        subscribe()

        viewModel.getAllServingTypesFromApi()

        // The channels are only initialised here, and onResume, which always follows onCreate,
        // opens the connections.
        SignalRVehiclePosition.initSignalR(this)
        SignalRSewerDrainOnWorkPlan.initSignalR(this)
    }

    override fun onPause() {
        super.onPause()
        // Both onPause and onStop stop the channels, so moving to the background calls stopSignalR
        // twice; onResume reconnects.
        SignalRVehiclePosition.stopSignalR()
        SignalRSewerDrainOnWorkPlan.stopSignalR()
    }

    override fun onResume() {
        super.onResume()
        // Reassigned on every resume, so the companion refers to the activity that is returning to
        // the foreground.
        activity = this
        SignalRVehiclePosition.connectSignalR()
        SignalRSewerDrainOnWorkPlan.connectSignalR()
    }

    override fun onStop() {
        super.onStop()
        SignalRVehiclePosition.stopSignalR()
        SignalRSewerDrainOnWorkPlan.stopSignalR()
    }

    private fun subscribe()
    {
        //loading
        viewModel.isLoadingServingTypes.observe(this, Observer {
            if(it)
                this@MainActivity.runOnUiThread {
                    loadingSnackbar.show()
                }
            else
                loadingSnackbar.dismiss()
        })

        viewModel.isLoadingWorkPlans.observe(this, Observer {
            if(it)
                loadingWorkPlansSnackbar.show()
            else
                loadingWorkPlansSnackbar.dismiss()
        })

        viewModel.isLoadingSewerDrainOnWorkPlans.observe(this, Observer {
            if(it)
                loadingSnackbar.show()
            else
                loadingSnackbar.dismiss()
        })

        viewModel.isLoadingWorkPlanTrajectory.observe(this, Observer {
            if(it)
                loadingSnackbar.show()
            else
                loadingSnackbar.dismiss()
        })

        viewModel.isPostingSewerDrainActivities.observe(this, Observer {
            if(it)
                loadingSnackbar.show()
            else
                loadingSnackbar.dismiss()
        })

        viewModel.showErrorSnackbarEvent.observe(this, Observer {
            // A null from contentIfNotHandled shows nothing, so only events that yield content
            // produce a snackbar.
            val content = it.contentIfNotHandled

            if(content != null)
                Snackbar.make(binding.root, content, Snackbar.LENGTH_SHORT).apply {
                    // The dark red background sets error messages apart from the plain loading
                    // snackbars.
                    view.setBackgroundColor(ContextCompat.getColor(this@MainActivity, R.color.dark_red))
                    show()
                }
        })

        viewModel.showNewSewerDrainsDialogEvent.observe(this, Observer {
            val content = it.contentIfNotHandled

            if(content != null)
                // The event's integer content is the count passed to the dialog.
                showNewSewerDrainsInfoDialog(content)
        })
    }

    private fun showNewSewerDrainsInfoDialog(count: Int) {
        val dialog = NewSewerDrainsInfoDialog(this, count)
        dialog.show()
    }

    private fun setFabMenuFragment()
    {
        val fragment = MapMenuFragment.newInstance(null)
        supportFragmentManager.beginTransaction().apply {
            // The menu fragment uses add while the other two use replace, so it stacks on anything
            // already in its frame.
            add(R.id.MapMenuFrameLayout, fragment)
            commit()
        }
    }

    private fun setMapFragment()
    {
        val fragment = MapFragment.newInstance(null)
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.MapFrameLayout, fragment)
            commit()
        }
    }

    private fun setUiFragment()
    {
        val fragment = UiFragment.newInstance(null)
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.UiFrameLayout, fragment)
            commit()
        }
    }

    companion object {

        /**
         * Nullable and public, set in onCreate and onResume, and never cleared in this class.
         */
        var activity: Activity? = null
    }
}
