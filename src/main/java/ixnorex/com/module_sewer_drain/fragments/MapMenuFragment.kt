package ixnorex.com.module_sewer_drain.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import ixnorex.com.core.helpers.BaseFunctions
import ixnorex.com.module_sewer_drain.R
import ixnorex.com.module_sewer_drain.databinding.SdFragmentMapMenuBinding
import ixnorex.com.module_sewer_drain.ui.SharedViewModel

class MapMenuFragment : Fragment() {

    private var FabCheckBoxFollowLocation: CheckBox? = null

    // Shared with the host activity when attached, otherwise scoped to this fragment
    private val viewModel: SharedViewModel by lazy {
        when (val fragmentActivity = activity) {
            null -> ViewModelProviders.of(this).get(SharedViewModel::class.java)
            else -> ViewModelProviders.of(fragmentActivity).get(SharedViewModel::class.java)
        }
    }

    companion object {
        fun newInstance(bundle: Bundle?): Fragment {
            val fragment =
                MapMenuFragment()
            fragment.arguments = bundle

            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

       val binding: SdFragmentMapMenuBinding = DataBindingUtil.inflate(inflater, R.layout.sd_fragment_map_menu, null,true)


        binding.apply {
            // Without a lifecycle owner, LiveData expressions in the layout would not update.
            lifecycleOwner = this@MapMenuFragment//bind lifecycle owner
            viewmodel = viewModel
            FabButtonMyPosition.setOnClickListener { viewModel.mapViewModel.fireShowMyPositionEvent() }
        }

        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The activity is attached and the view created by now, so the lazy view model resolves
        // to the activity-scoped instance and viewLifecycleOwner is available.
        subscribe()
    }

    private fun subscribe(){
        // Observing with the view's lifecycle drops this observer with this fragment's view.
        viewModel.mapViewModel.isMapMenuOpened.observe(viewLifecycleOwner, Observer {
            // The status bar follows the menu's open state.
            BaseFunctions.DarkenAndroidStatusBar(activity, it)
        })
    }
}
