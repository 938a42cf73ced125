/*
 * Shows a dialog for one sewer drain on a work plan, where the user marks which serving activities
 * were done, grouped by category. setSewerDrain fills the detail fields and wraps each activity
 * with a selected flag. It then derives the distinct categories, selects the first one and fills a
 * three-column grid with that category's activities. Clicking an activity adds it to or removes it
 * from the drain's servedActivities array, which is changed in place on the shared drain object,
 * and posts an EventBus event. Click handlers rely on sewerDrain and the wrapper list, so
 * setSewerDrain must run before the dialog is used.
 */
package ixnorex.com.module_sewer_drain.dialogs

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import org.greenrobot.eventbus.EventBus

import ixnorex.com.core.interfaces.IClickListener
import ixnorex.com.core.interfaces.IDoneListener
import ixnorex.com.module_sewer_drain.R
import ixnorex.com.module_sewer_drain.adapters.SewerDrainActivitiesRecyclerViewAdapter
import ixnorex.com.module_sewer_drain.adapters.SewerDrainActivityCategoriesRecyclerViewAdapter
import ixnorex.com.module_sewer_drain.business.PolicyManager
import ixnorex.com.module_sewer_drain.constants.PermissionTypes
import ixnorex.com.module_sewer_drain.eventBusEvents.EventBus_SewerDrainActivitiesChangeInInfoWindow
import ixnorex.com.module_sewer_drain.models.ServingActivityCategory
import ixnorex.com.module_sewer_drain.models.ServingActivityWrapper
import ixnorex.com.module_sewer_drain.models.SewerDrainOnWorkPlan
import ixnorex.com.module_sewer_drain.models.SewerDrainServedActivity
import ixnorex.com.module_sewer_drain.models.SewerDrainServingActivity

class SewerDrainActivitiesDialog(val context: Context) {
    /**
     * One Dialog per instance; its content view is set in init before any view is looked up.
     */
    private val dialog: Dialog = Dialog(context)

    private var headerTextView: TextView? = null
    private var navigateButton: Button? = null
    private var tdNmeTextView: TextView? = null
    private var tdStreetTextView: TextView? = null
    private var tdServedTextView: TextView? = null
    private var tdProgramTextView: TextView? = null
    private var categoriesRecyclerView: RecyclerView? = null
    private var servingTypesRecyclerView: RecyclerView? = null
    private var servedByTextView: TextView? = null
    private var cancelAllServingButton: Button? = null
    private var servingActivitiesLinearLayout: LinearLayout? = null

    private var categoriesAdapter: SewerDrainActivityCategoriesRecyclerViewAdapter? = null
    /**
     * Replaced with a new adapter each time a category is shown, so notifications always reach the
     * grid currently displayed.
     */
    private lateinit var activitiesAdapter: SewerDrainActivitiesRecyclerViewAdapter
    /**
     * Called with a null view and a null event after every activity click, so the supplied
     * listener must accept nulls.
     */
    private var onTouchListener: View.OnTouchListener? = null
    private var allServingActivities: List<SewerDrainServingActivity>? = null
    private var categoriesList: List<ServingActivityCategory>? = null
    /**
     * One wrapper per serving activity, in catalogue order; the grid shows a filtered view of
     * these same objects, so changing their selected flag shows after a notify.
     */
    private var servingActivitiesWrapper: List<ServingActivityWrapper>? = null
    private var sewerDrain: SewerDrainOnWorkPlan? = null

    init {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.sd_info_window_sewer_drain)
        initViewVariables()
        addEventHandlers()
        // Visibility is applied here and again on every show, so it reflects the permission at the
        // time the dialog appears.
        applyPermissions()
    }

    fun show(){
        dialog.show()
        applyPermissions()
    }

    fun close(){
        if(dialog.isShowing){
            // Does nothing when the dialog is not showing.
            dialog.hide()
            dialog.dismiss()
        }
    }

    fun setBiggerDialog() {
        val layoutParams = WindowManager.LayoutParams()
        // Starts from the current window attributes so only width and height change to fill the
        // screen.
        layoutParams.copyFrom(dialog.window?.attributes)
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT
        dialog.window?.attributes = layoutParams
    }

    fun setSewerDrain(
        sewerDrain: SewerDrainOnWorkPlan,
        allServingActivities: List<SewerDrainServingActivity>
    ) {
        this.allServingActivities = allServingActivities
        this.sewerDrain = sewerDrain;
        // Must come before setRecyclerViews, which filters the wrapper list per category.
        createServingActivitiesWrapper(sewerDrain,allServingActivities)
        headerTextView?.text = sewerDrain.name
        tdNmeTextView?.text = sewerDrain.name
        tdStreetTextView?.text = sewerDrain.street
        tdServedTextView?.text = if(sewerDrain.isServed == true) "ANO" else "NE"
        tdProgramTextView?.text = sewerDrain.programName
        setRecyclerViews(sewerDrain, allServingActivities)
        setServedByText(sewerDrain)
    }

    private fun setRecyclerViews(sewerDrain: SewerDrainOnWorkPlan, allServingActivities: List<SewerDrainServingActivity>) {
        categoriesList = getCategories(allServingActivities)
        setRecyclerViewCategories(sewerDrain)
        // With no activities there are no categories, and the grid is left as it was.
        if(categoriesList != null && categoriesList!!.size > 0){
            categoriesList!![0].isSelected = true
            setRecyclerViewActivities(categoriesList!![0])
        }
    }

    fun createServingActivitiesWrapper(
        sewerDrain: SewerDrainOnWorkPlan,
        allServingActivities: List<SewerDrainServingActivity>
    ) {
        val serActWrapList : ArrayList<ServingActivityWrapper> = ArrayList(10)
        // An activity is selected when any served entry has its id, e.g. served ids [2, 5] mark
        // only activities 2 and 5; a null served array marks none.
        allServingActivities.forEach { act ->
            val isSelected : Boolean = sewerDrain.servedActivities?.any { servedActivity ->
                servedActivity.activityId == act.id
            } ?: false
            serActWrapList.add(ServingActivityWrapper(act,isSelected))
        }
        servingActivitiesWrapper = serActWrapList
    }

    fun getCategories(allServingActivities: List<SewerDrainServingActivity>) : List<ServingActivityCategory>{
        // A null category becomes "" and duplicates are dropped, keeping first-seen order, e.g.
        // [A, null, A, B] gives A, "", B.
        val servingActivityCategoriesNames: List<String> = allServingActivities.map { sdServingActivity ->
            sdServingActivity.categoryName ?: "" } .distinct()

        val servingActivityCategories : ArrayList<ServingActivityCategory> = ArrayList(10)
        servingActivityCategoriesNames.forEach {
            servingActivityCategories.add(
                ServingActivityCategory(
                    it,
                    false
                )
            )
        }
        return servingActivityCategories
    }

    fun setOnTouchListener(onTouchListener: View.OnTouchListener){
        this.onTouchListener = onTouchListener
    }

    private fun setServedByText(sewerDrain: SewerDrainOnWorkPlan?) {
        // Keeps catalogue order rather than the order entries were added, e.g. served ids [3, 1]
        // over activities 1 "X", 2 "Y", 3 "Z" give "X, Z"; a served id missing from the catalogue
        // is not listed.
        val servedByActivities: List<SewerDrainServingActivity>? = allServingActivities?.filter {
            sewerDrain?.servedActivities?.any { sa -> sa.activityId == it.id } ?: false }
        val text: String? = servedByActivities?.joinToString(", ") { sa -> sa.name }
        servedByTextView?.text = text ?: ""
    }

    private fun setRecyclerViewCategories(sewerDrain: SewerDrainOnWorkPlan) {

        val layoutManager = LinearLayoutManager(context)

        categoriesRecyclerView!!.layoutManager = layoutManager
        // The adapter gets the same list instance, so flipping isSelected on its items and
        // notifying redraws the selection.
        categoriesAdapter = SewerDrainActivityCategoriesRecyclerViewAdapter(context, categoriesList!!)
        categoriesRecyclerView!!.adapter = categoriesAdapter

        categoriesAdapter!!.setOnClickListener(object : IClickListener<ServingActivityCategory> {
            override fun OnClick(item: ServingActivityCategory) {
                // Only one category is selected at a time: every flag is cleared before the
                // clicked one is set.
                categoriesList!!.forEach { cat ->
                    cat.isSelected = false
                }
                item.isSelected = true
                categoriesAdapter!!.notifyDataSetChanged()
                setRecyclerViewActivities(item)
            }
        })
    }

    private fun setRecyclerViewActivities(category: ServingActivityCategory) {
        val layoutManager = GridLayoutManager(context, 3)
        servingTypesRecyclerView!!.layoutManager = layoutManager
        val activities = servingActivitiesWrapper!!.filter {
            it.activity.categoryName == category.name
        }

        activitiesAdapter = SewerDrainActivitiesRecyclerViewAdapter(
            context, activities, sewerDrain
        )
        servingTypesRecyclerView!!.adapter = activitiesAdapter

        // Each click toggles the activity, redraws the grid and then notifies the outside
        // listener.
        activitiesAdapter.setOnClickListener(object : IClickListener<ServingActivityWrapper> {
            override fun OnClick(item: ServingActivityWrapper) {
                toggleSewerDrainActivity(item.activity)
                // For a countable activity the count dialog answers later, so this redraw runs
                // before the entry is added; onDone redraws again.
                activitiesAdapter.notifyDataSetChanged()
                onTouchListener?.onTouch(null,null)
            }
        })
    }

    // Removes the activity when it is already served, otherwise adds it (asking for a count if countable)
    private fun toggleSewerDrainActivity(activity: SewerDrainServingActivity) {
        if(sewerDrain != null) {
            // A null array becomes empty so the lookups below can use !!.
            if (sewerDrain!!.servedActivities == null) {
                sewerDrain!!.servedActivities = arrayOf()
            }
            val exists =
                sewerDrain!!.servedActivities!!.any { sa -> sa.activityId == activity.id }
            if (exists) {
                // Removes every entry with this activity id, not only the first.
                sewerDrain!!.servedActivities =
                    sewerDrain!!.servedActivities!!.filter { sa -> sa.activityId != activity.id }
                        .toTypedArray()
                refreshSewerDrain()
            } else {
                // Appends by building a new array, replacing the drain's servedActivities instead
                // of changing the old array.
                val addActivityFunc = { sa: SewerDrainServedActivity ->
                    sewerDrain!!.servedActivities = sewerDrain!!.servedActivities!!.toList().plus(sa).toTypedArray()
                    refreshSewerDrain()
                }
                if (activity.isCountable == true) {
                    SetSewerActivityCountDialog(context).show(activity, object : IDoneListener<Int?> {
                        override fun onDone(item: Int?) {
                            // A null count is stored as 0.
                            val sa = SewerDrainServedActivity(activity.id, activity.name, item ?: 0)
                            addActivityFunc.invoke(sa)
                            activitiesAdapter.notifyDataSetChanged()
                        }
                    })
                } else {
                    val sa = SewerDrainServedActivity(activity.id, activity.name)
                    addActivityFunc.invoke(sa)
                }
            }
        }
    }

    private fun refreshSewerDrain(){
        setServedByText(sewerDrain!!)
        // Served whenever at least one activity remains, e.g. removing the last one turns the
        // label back to "NE".
        sewerDrain!!.isServed = sewerDrain!!.servedActivities!!.size > 0
        tdServedTextView?.text = if(sewerDrain!!.isServed == true) "ANO" else "NE"
        // A cell is selected exactly when the drain holds its activity (a cancelled count adds none).
        servingActivitiesWrapper?.forEach { w -> w.selected = sewerDrain!!.servedActivities!!.any { it.activityId == w.activity.id } }
        setServedByText(sewerDrain!!)
        // Listeners get both the new array and the drain it now belongs to.
        EventBus.getDefault().post(EventBus_SewerDrainActivitiesChangeInInfoWindow(sewerDrain!!.servedActivities!!,sewerDrain!!))
    }

    private fun addEventHandlers() {
        navigateButton?.setOnClickListener{
            // Uses the same coordinates as the location and the query, e.g. 49.2 and 16.6 give
            // "geo:49.2,16.6?q=49.2,16.6".
            val uri = "geo:${sewerDrain?.position?.latitude},${sewerDrain?.position?.longitude}?q=${sewerDrain?.position?.latitude},${sewerDrain?.position?.longitude}"
            // ACTION_VIEW with a geo URI leaves it to whichever installed app handles map links.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
        }

        cancelAllServingButton?.setOnClickListener {
            cancelAllClicked()
        }
    }

    private fun cancelAllClicked(){
        sewerDrain?.servedActivities = arrayOf()
        // Rebuilding from the emptied array clears every wrapper's flag, and setRecyclerViews
        // creates fresh categories, so the first category is selected again.
        createServingActivitiesWrapper(sewerDrain!!,allServingActivities!!)
        setRecyclerViews(sewerDrain!!,allServingActivities!!)
        setServedByText(sewerDrain!!)
        sewerDrain?.isServed = false
        tdServedTextView?.text = "NE"
        // The same event as a single toggle, carrying the empty array.
        EventBus.getDefault().post(EventBus_SewerDrainActivitiesChangeInInfoWindow(sewerDrain!!.servedActivities!!,sewerDrain!!))
    }

    private fun initViewVariables() {
        // findViewById gives null for an id missing from the layout; ?. calls on such a field do
        // nothing, while the !! uses on the recycler views would throw.
        headerTextView = dialog.findViewById(R.id.headerTextView)
        navigateButton = dialog.findViewById(R.id.navigateButton)
        tdNmeTextView = dialog.findViewById(R.id.tdNmeTextView)
        tdStreetTextView = dialog.findViewById(R.id.tdStreetTextView)
        tdServedTextView = dialog.findViewById(R.id.tdServedTextView)
        tdProgramTextView = dialog.findViewById(R.id.tdProgramTextView)

        categoriesRecyclerView = dialog.findViewById(R.id.categoriesRecyclerView)
        servingTypesRecyclerView = dialog.findViewById(R.id.servingTypesRecyclerView)
        servedByTextView = dialog.findViewById(R.id.servedByTextView)
        cancelAllServingButton = dialog.findViewById(R.id.cancelAllServingButton)
        servingActivitiesLinearLayout = dialog.findViewById(R.id.servingActivitiesLinearLayout)
    }

    private fun applyPermissions(){
        // Both the cancel button and the activities layout depend on the same permission, so
        // without it the drain can only be viewed.
        cancelAllServingButton?.visibility = if(PolicyManager.hasPermission(PermissionTypes.CanSetSewerDrainServedOrUnserved)) View.VISIBLE else View.GONE
        servingActivitiesLinearLayout?.visibility = if(PolicyManager.hasPermission(PermissionTypes.CanSetSewerDrainServedOrUnserved)) View.VISIBLE else View.GONE
    }
}
