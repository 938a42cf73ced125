/*
 * Shows a top menu with a work-plan name spinner, a vehicle spinner and a date spinner, plus a
 * search list, all driven by a SharedViewModel that fragments of the same activity share.
 * onCreateView inflates the binding, registers observers, binds the view model, then sets up the
 * list and the date spinner. Each change to the plan list rebuilds both plan spinners, and each
 * change to the selected plan moves both spinners to a matching row. Picking a row selects a plan
 * by id, and picking a date either sets it or opens a picker that adds a chosen date.
 */
package ixnorex.com.module_sewer_drain.fragments

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import java.util.Calendar
import java.util.Collections
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import ixnorex.com.core.constants.Formats
import ixnorex.com.core.helpers.KeyValueStringToString
import ixnorex.com.module_sewer_drain.R
import ixnorex.com.module_sewer_drain.databinding.SdFragmentUiBinding
import ixnorex.com.module_sewer_drain.models.DateItem
import ixnorex.com.module_sewer_drain.models.WorkPlan
import ixnorex.com.module_sewer_drain.ui.SharedViewModel
import ixnorex.com.module_sewer_drain.ui.TopMenuViewModel


class UiFragment : Fragment() {
    /**
     * Scoped to the host activity when attached, so this fragment and its siblings read and write
     * the same selections; otherwise it falls back to a view model owned by this fragment alone.
     */
    private val viewModel: SharedViewModel by lazy {
        if (activity != null)
            ViewModelProviders.of(activity as FragmentActivity).get(SharedViewModel::class.java)
        else
            ViewModelProviders.of(this).get(SharedViewModel::class.java)
    }

    lateinit var binding: SdFragmentUiBinding
    lateinit var workPlanNamesAdapter : ArrayAdapter<WorkPlan>
    lateinit var workPlanVehiclesAdapter : ArrayAdapter<WorkPlan>
    /**
     * Built in initDateSpinner and grown by the date picker, which appends one row per chosen
     * date.
     */
    lateinit var dateAdapter : ArrayAdapter<DateItem>
    

    companion object {
        fun newInstance(args: Bundle?): Fragment {
            val newFragment = UiFragment()
            newFragment.arguments = args
            return newFragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(
            inflater, R.layout.sd_fragment_ui,
            null, true
        )
        // Lets LiveData expressions in the layout refresh while this fragment is alive.
        binding.lifecycleOwner = this
        subscribe()
        binding.viewmodel = viewModel
        initSearchRecycerView()
        initDateSpinner(binding.topMenu.DateSpinner)
        return binding.root
    }

    fun initSearchRecycerView(){
        // The adapter is built from the activity first so that the read below finds an adapter to
        // attach.
        viewModel.topSearchRowViewModel.initAdapter(requireActivity())
        val linearLayaoutManager = LinearLayoutManager( this.activity)

        // The safe calls skip setup when the binding has no such list view.
        binding.screenSearchRowLayout.SearchRecyclerView?.apply {
            layoutManager = linearLayaoutManager
        }
        binding.screenSearchRowLayout.SearchRecyclerView?.apply {
            adapter = viewModel.topSearchRowViewModel.adapter
        }

    }

    private fun subscribe(){
        viewModel.selectedDateItem.observe(viewLifecycleOwner, Observer {
        })

        // Both spinners are rebuilt from viewModel.workPlans.value rather than the observer's
        // argument. Names give one row per plan; vehicles give one row per entry in
        // vehiclesAndDrivers, with a null registration shown as an empty string and a plan with a
        // null list adding no row.
        viewModel.workPlans.observe(viewLifecycleOwner, Observer { workPlans ->
            initWorkPlanSpinner(binding.topMenu.WorkPlanNamesSpinner) {listOf(it.name)}
            initWorkPlanSpinner(binding.topMenu.WorkPlanVehiclesSpinner) {it.vehiclesAndDrivers?.map {
                vad->vad.vehicleRegistrationNumber ?: ""} ?: listOf()}
        })

        viewModel.selectedWorkPlan.observe(viewLifecycleOwner, Observer {workPlan->
            setSpinnerSelectedItem(binding.topMenu.WorkPlanNamesSpinner, workPlan)
            setSpinnerSelectedItem(binding.topMenu.WorkPlanVehiclesSpinner, workPlan)
        })
    }

    /**
     * Each row pairs the plan id with one display string, so a plan with two vehicles yields two
     * rows sharing one key. If no plan list is loaded yet, the spinner is left as it was.
     */
    private fun initWorkPlanSpinner(spinner: Spinner, workPlanToValue: (workPlan: WorkPlan) -> List<String>){
        val keyValuePairsList = ArrayList<KeyValueStringToString>()
        if (viewModel.workPlans.value != null) {
            viewModel.workPlans.value!!.forEach{ workPlan ->
                val value = workPlanToValue(workPlan)
                value.forEach{ value ->
                    keyValuePairsList.add(KeyValueStringToString(workPlan.id, value))
                }
            }

            // Plain String ordering is case-sensitive, so "B" sorts before "a".
            Collections.sort(keyValuePairsList) { first, second -> first.value!!.compareTo(second.value!!)}

            val adapter = ArrayAdapter(requireActivity(), R.layout.sd_spinner_item_white, keyValuePairsList)
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            // The new rows start at the selected plan's row without a selection callback, so only a
            // row the user picks selects a plan.
            spinner.onItemSelectedListener = null
            spinner.adapter = adapter
            // indexOfFirst gives -1 when no row has the selected plan's id or no plan is selected,
            // and coerceAtLeast turns that into the first row.
            spinner.setSelection(keyValuePairsList.indexOfFirst { it.key == viewModel.selectedWorkPlan.value?.id }.coerceAtLeast(0), false)
    
            spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    val row = adapter.getItem(position)
                    // Rows carry the plan id as key; a row without a key changes nothing.
                    if (row?.key != null)
                        viewModel.setSelectedWorkPlanById(row.key)
                }

                override fun onNothingSelected(parent: AdapterView<*>) {}
            }
        }
    }

    /**
     * Moves to the first row whose key is the plan's id. On the vehicle spinner this is the first
     * of that plan's rows in sorted order. If no row matches, the current selection stays.
     */
    private fun setSpinnerSelectedItem(spinner: Spinner, workPlan : WorkPlan?){
        var adapter = spinner.adapter as ArrayAdapter<KeyValueStringToString>
        for (i in 0..(adapter.count -1)) {
            if (adapter.getItem(i)!!.key == workPlan?.id) {
                spinner.setSelection(i)
                return
            }
        }
    }


    private fun initDateSpinner(spinner: Spinner){

        dateAdapter = ArrayAdapter(requireActivity(), R.layout.sd_spinner_item_white,
            TopMenuViewModel.initDates
        )

        dateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = dateAdapter

        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Choosing the date that is already selected, compared by date value, does
                // nothing, so reporting the current row again does not reset the view model.
                val date: DateItem? = dateAdapter.getItem(position)
                if (viewModel.selectedDateItem.value != null) {
                    if (viewModel.selectedDateItem.value?.date == date?.date)
                        return
                }

                val notNullDate = date!!

                // A CHOOSE entry opens the picker instead of becoming the selected date item here;
                // the picker's result sets the date later, and a cancel reselects the current one.
                if (notNullDate.type == DateItem.DateType.CHOOSE) {
                    showChooseDateDialog()
                } else {
                    viewModel.setSelectedDate(notNullDate)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        }
    }


    /**
     * The picker opens on today's date.
     */
    private fun showChooseDateDialog() {
        val start = Calendar.getInstance()
        val year = start[Calendar.YEAR]
        val month = start[Calendar.MONTH]
        val day = start[Calendar.DAY_OF_MONTH]
        val dialog = DatePickerDialog(requireActivity(),
            { datePicker, year, month, day ->
                val dt = DateTime(year, month + 1, day, 0, 0, 0)
                val dateString = DateTimeFormat.forPattern(Formats.DefaultDateFormat).print(dt)
                val item = DateItem(DateItem.DateType.CHOSEN, dt, dateString)
                // Each pick appends a new CHOSEN row, even for a date picked before, and selects
                // that last row.
                dateAdapter.add(item)
                binding.topMenu.DateSpinner.setSelection(dateAdapter.count - 1)
                viewModel.setSelectedDate(item)
            }, year, month, day
        )
        // On cancel, reselect the spinner entry matching the currently selected date
        dialog.setOnCancelListener { dialogInterface ->
            for (i in 0 until dateAdapter.count) {
                // Compared by identity, so only the exact DateItem instance the view model holds
                // is found; an equal copy is not.
                if (dateAdapter.getItem(i) === viewModel.selectedDateItem.value) {
                    binding.topMenu.DateSpinner.setSelection(i)
                    break
                }
            }
        }
        dialog.show()
    }

    /**
     * Empties the progress text and sets the bar's maximum and progress to 0.
     */
    private fun clearProgressBar() {
        binding.topMenu.ServedContainersProgressTextView.text = ""
        binding.topMenu.ServedContainersProgressBar.max = 0
        binding.topMenu.ServedContainersProgressBar.progress = 0
    }
}
