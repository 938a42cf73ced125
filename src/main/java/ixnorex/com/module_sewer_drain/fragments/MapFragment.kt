/*
 * Shows the sewer-drain map by binding its layout to a SharedViewModel and driving a MapController
 * from two sources. LiveData observers, added once the activity is created, turn view-model
 * changes such as the selected work plan, drain list, trajectories and one-shot events into
 * MapController calls. EventBus handlers, registered only between onStart and onStop, apply
 * info-window activity changes, vehicle positions and newly added drains on the main thread.
 * Because mapController is created in onCreateView, every later callback depends on that step
 * having run first.
 */
package ixnorex.com.module_sewer_drain.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import ixnorex.com.module_sewer_drain.R
import ixnorex.com.module_sewer_drain.databinding.SdFragmentMapBinding
import ixnorex.com.module_sewer_drain.eventBusEvents.EventBus_SewerDrainActivitiesChangeInInfoWindow
import ixnorex.com.module_sewer_drain.eventBusEvents.EventBus_SignalRAddedSewerDrains
import ixnorex.com.module_sewer_drain.eventBusEvents.EventBus_SignalRVehiclePosition
import ixnorex.com.module_sewer_drain.ui.SharedViewModel

class MapFragment : Fragment() {

    companion object {
        /**
         * Returns a new MapFragment carrying the given arguments bundle, which may be null.
         */
        fun newInstance(arguments: Bundle?): Fragment {
            var f = MapFragment()
            f.arguments = arguments
            return f;
        }
    }


    // Shared with the hosting activity when attached, otherwise scoped to this fragment
    private val viewModel: SharedViewModel by lazy {
        // The lazy block runs on first access, which happens in onCreateView, so the scope is
        // fixed by whether an activity is attached at that moment.
        if (activity != null) {
            ViewModelProviders.of(activity!!).get(SharedViewModel::class.java)
        } else {
            ViewModelProviders.of(this).get(SharedViewModel::class.java)
        }
    }

    /**
     * Created in onCreateView; observers, EventBus handlers and onStop all use it, so none of them
     * may run before the view is created.
     */
    private lateinit var mapController: MapController


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val binding = DataBindingUtil.inflate<SdFragmentMapBinding>(
            inflater,
            R.layout.sd_fragment_map,
            null,
            true
        )
        binding.lifecycleOwner = this

        binding.viewmodel = viewModel


        mapController = MapController(this, binding.map)
        mapController.initMapController();

        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Observers are bound to viewLifecycleOwner, so they are removed when the fragment's view
        // is destroyed.
        subscribe()


    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)

    }

    override fun onStop() {
        super.onStop()
        mapController.stopListeningLocationChanges()
        EventBus.getDefault().unregister(this)

    }


    private fun subscribe() {
        viewModel.mapViewModel.isMapDarken.observe(viewLifecycleOwner, Observer { response ->
            mapController.darkenMap(response)
        })
        viewModel.mapViewModel.showMyPositionEvent.observe(viewLifecycleOwner, Observer {
            it.getContentIfNotHandled()?.let {
                mapController.centerMap()
            }
        })
        // Each change to watchMyPosition also re-centers the map, whether following is being
        // turned on or off.
        viewModel.mapViewModel.watchMyPosition.observe(viewLifecycleOwner, Observer { response ->
            mapController.setFollowMyLocation(response)
            mapController.centerMap()
        })
        viewModel.mapViewModel.isMapDarken.observe(viewLifecycleOwner, Observer { response ->
            mapController.darkenMap(response)
        })
        viewModel.mapViewModel.applyFilter.observe(viewLifecycleOwner, Observer {
            it.getContentIfNotHandled()?.let {
                mapController.applyFilter(viewModel.mapViewModel.fadeServed.value ?: false)
            }
        })
        viewModel.selectedWorkPlan.observe(viewLifecycleOwner, Observer {
            // Each newly selected work plan resets the map and closes the info window before the
            // plan and its meeting-place marker are set.
            mapController.clearAll()
            mapController.closeInfoWindow()
            mapController.setWorkPlan(it);
            mapController.createMeetingPlaceMarker(it)

        })
        viewModel.sewerDrainsOnWorkPlan.observe(viewLifecycleOwner, Observer {
            // map is used only for its side effect of creating one marker per drain; a null list
            // creates none, but the zoom below still runs.
            it?.map {
                mapController.createMarker(it)
            }
            mapController.zoomToGeoPoints()

        })
        viewModel.vehicleTrajectoryPoints.observe(viewLifecycleOwner, Observer { response ->
            mapController.createVehiclePolylines(response)
        })
        viewModel.allServingActivities.observe(viewLifecycleOwner, Observer {
            mapController.setAllServingActivites(it)
        })
        viewModel.markerSetActivitiesEvent.observe(viewLifecycleOwner, Observer {
            it.getContentIfNotHandled()?.let {
                mapController.setPlaceMarkerIcon(it)
            }
        })
        viewModel.topSearchRowViewModel.onSearchGeoPointClick.observe(
            viewLifecycleOwner,
            Observer {
                it.getContentIfNotHandled()?.let {
                    mapController.centerMap(it, 17)
                }
            })

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun event_EventBus_SewerDrainActivitiesChangeInInfoWindo(event: EventBus_SewerDrainActivitiesChangeInInfoWindow) {
        // The not-served count is recounted before the event's activities are posted for its sewer
        // drain.
        this.viewModel.recountNotServedSewers()
        this.viewModel.postSetSewerDrainsServingActivities(
            event.servedActivities,
            event.sewerDrain
        )
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun event_EventBus_SignalRVehiclePosition(event: EventBus_SignalRVehiclePosition) {
        // Delivered on the main thread, so the controller is updated directly from this handler.
        mapController.updateVehiclePolyline(event.vehicleId, event.updatedPosition)
    }


    // Only sewer drains belonging to the currently selected work plan are added
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun event_EventBus_SignalRAddedSewerDrains(event: EventBus_SignalRAddedSewerDrains) {
        // With no selected plan this id is null, so only drains whose workPlanId is also null pass
        // the filter.
        var currentWorkPlanId = viewModel.selectedWorkPlan.value?.id

        var filtered = event.sewerDrains.filter { it.workPlanId == currentWorkPlanId }

        // For example, three incoming drains with one on the current plan pass a one-element list;
        // with no match nothing is added.
        if (filtered.size > 0) {
            viewModel.addNewSewerDrainsFromSignalR(filtered)
        }
    }


}
