/*
 * Builds a form control for choosing a collection through two linked spinners, one listing
 * collection numbers and one listing vehicles, and then one of that collection's places from a
 * three-column grid ordered by distance from the current GPS location. Collections are read from
 * the local database. The reload button fetches them from the web service with fresh tokens, saves
 * them in a background task along with the needed type ids and today's date, and then rebuilds the
 * spinners. Both spinners and setCollection share a tag flag, so selections made by code skip the
 * listeners' save-and-sync logic. getValue reports the choice as "collectionId|placeId".
 */
package ixnorex.com.module_defects.controls

import android.app.Activity
import android.location.Location
import android.os.AsyncTask
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar

import java.util.ArrayList
import java.util.Collections
import java.util.Comparator

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.joda.time.DateTime

import ixnorex.com.core.auth.ContextAuthHelper
import ixnorex.com.core.auth.CopiedUtils.AuthStateActionCallback
import ixnorex.com.core.constants.HttpStatusCode
import ixnorex.com.core.eventBusEvents.LocationChangedEvent
import ixnorex.com.core.helpers.BaseFunctions
import ixnorex.com.core.helpers.DateTimeUtils
import ixnorex.com.core.helpers.Storage.defects.CollectionTypeIdAndDateSaveObject
import ixnorex.com.core.helpers.Storage.defects.StorageHelperDefects
import ixnorex.com.core.interfaces.IClickListener
import ixnorex.com.core.models.ApiError
import ixnorex.com.module_defects.R
import ixnorex.com.module_defects.activities.ChooseFromMapActivity
import ixnorex.com.module_defects.activities.DefectsActivity
import ixnorex.com.module_defects.adapters.BaseListAdapter
import ixnorex.com.module_defects.database.DbDataProvider
import ixnorex.com.module_defects.eventBusEvents.ChooseFromMapStickyEvent
import ixnorex.com.module_defects.models.DefActionItem
import ixnorex.com.module_defects.models.L11Collection
import ixnorex.com.module_defects.models.L11CollectionPlace
import ixnorex.com.module_defects.models.L11CollectionWrapperNumber
import ixnorex.com.module_defects.models.L11CollectionWrapperVehicle
import ixnorex.com.module_defects.webService.MDMDefWebService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * l11CollectionTypeId defaults to 0. A null value makes getItemsFromDb keep collections of every
 * type. Subclasses can override the needed type ids, the API call and the database query.
 */
open class L11CollectionsListControl @JvmOverloads constructor(defActionItem: DefActionItem, activity: Activity, title: String,
     private val l11CollectionTypeId: Int? = 0): CustomControl(defActionItem, activity) {
    private var mainLayout: LinearLayout? = null
    private var TitleView: TextView? = null
    private var reloadCollectionsButoon: Button? = null
    private var recycler_view: RecyclerView? = null
    private var collectionsSpinner: Spinner? = null
    private var vehiclesSpinner: Spinner? = null
    /**
     * Holds the full place list of the current collection, re-sorted by distance whenever a
     * location is known. The grid only ever shows a subset of it.
     */
    private var collectionPlaceItems: List<L11CollectionPlace>? = null
    private var collectionPlacesAdapter: BaseListAdapter<L11CollectionPlace>? = null
    private var collectionNumberSpinnerData: List<L11CollectionWrapperNumber>? = null
    private var collectionVehiclesSpinnerData: List<L11CollectionWrapperVehicle>? = null

    /**
     * Views must be inflated before the click handler and title are set. initSpinners then fills
     * everything from the database, with no network call.
     */
    init {
        initViewVariables()
        addEventHandlers()
        showReloadCollectionsButton()
        this.TitleView!!.text = title
        initSpinners()
    }

    /**
     * Called on the main thread. It does nothing when the event has no location or no collection
     * is loaded yet. Re-sorting reorders the same place objects, so their checked state carries
     * over into the rebuilt grid.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLocationChanged(event:LocationChangedEvent)
    {
        event.location?.let { location ->
            collectionPlaceItems?.let {
                val sortedPlaces = getCollectionPlacesSortedByDistance(it, location)
                this.collectionPlaceItems = sortedPlaces
                setCollectionPlacesAdapter(sortedPlaces)
            }
        }
    }

    /**
     * Marks a place chosen outside the grid as the checked one.
     */
    fun onCollectionPlaceChosen(collectionPlaceItem: L11CollectionPlace){
        // Requires the places adapter to exist, which only happens after a collection has been
        // set. Places are matched by ID_COLLECTION_PLACE, not by instance, and the grid's own
        // item is checked.
        val adapter = collectionPlacesAdapter!!
        // Places are matched by ID_COLLECTION_PLACE rather than by instance. Every other shown
        // item is unchecked in the same pass.
        var placeExistsInAdapter = false
        adapter.items.forEach {
            it.checked = it.ID_COLLECTION_PLACE==collectionPlaceItem.ID_COLLECTION_PLACE
            if (it.checked)
                placeExistsInAdapter = true
        }
        if(!placeExistsInAdapter)
            // A place missing from the grid (for example, one further than the ten closest) is
            // inserted at the front, so it stays visible.
            adapter.addItem(0, collectionPlaceItem)
        // This makes an inserted instance show as checked. When a match was found, the loop above
        // has already checked the grid's own item.
        collectionPlaceItem.checked = true
        adapter.notifyDataSetChanged()
    }

    /**
     * By default this returns exactly one entry, which may be 0 or null.
     */
    protected open fun getNeededCollectionTypeIds() : List<Int?>{
        return listOf(l11CollectionTypeId)
    }

    protected open fun callApiMethodForGettingCollections(bearerToken: String) :
                                    Call<List<L11Collection>> {
        // Only the first needed type id is passed to the request.
        return MDMDefWebService.Def(activity).getActiveL11Collection(bearerToken, getNeededCollectionTypeIds()[0])
    }

    /**
     * Returns true only when a stored record exists, its formatted date equals today's, and every
     * needed type id appears in the stored list. Example: stored [3] with needed [3] today gives
     * true, while needed [3, 5] gives false. A null stored list or any exception gives false.
     */
    fun areCollectionsValidForThisDay() : Boolean{
        val lastLoadedTypeIdAndDate = StorageHelperDefects.getLastLoadedCollectionTypeIdsAndDate(activity)
        return try {
            if(lastLoadedTypeIdAndDate != null) {
                val collectionTypeIds = getNeededCollectionTypeIds()
                val nowDate = DateTime.now()
                val valid = DateTimeUtils.formatDate(nowDate) == lastLoadedTypeIdAndDate.loadedFormattedDate
                val typeIdsValid = lastLoadedTypeIdAndDate.collectionTypeIds?.let { existedTypeIds ->
                    collectionTypeIds.all { neededTypeId -> existedTypeIds.any { typeId -> typeId == neededTypeId } }
                }?:false
                valid && typeIdsValid
            } else false
        }catch (ex: Exception) {
            false
        }
    }

    fun reloadCollections(){
        // The indefinite snackbar stays on screen until the request finishes or fails and
        // dismisses it.
        val snackbar = Snackbar.make(this.mainLayout!!, "Loading", Snackbar.LENGTH_INDEFINITE)
        snackbar.show()

        val contextAuthHelper = ContextAuthHelper(activity)
        contextAuthHelper.performActionWithFreshTokens(object: AuthStateActionCallback {
            override fun execute(accessToken: String?, accessTokenAuthorizationHeader: String?, idToken: String?, ex: Exception?) {
                // If fetching tokens fails, the failure snackbar is shown and no request is made.
                if (ex != null) {
                    showSnackbarFailedLoad()
                    return
                }
                val call = callApiMethodForGettingCollections(accessTokenAuthorizationHeader?:"")
                call.enqueue(object : Callback<List<L11Collection>> {
                    override fun onFailure(call: Call<List<L11Collection>>, t: Throwable) {
                        snackbar.dismiss()
                        showSnackbarFailedLoad()
                    }

                    override fun onResponse(call: Call<List<L11Collection>>, response: Response<List<L11Collection>>) {
                        // Only status OK counts as success, and the body is then expected to be
                        // non-null.
                        if (response.code() == HttpStatusCode.OK) {
                            val data = response.body()!!
                            // Sorting by CollectionNumber before saving keeps the stored order
                            // ascending by number.
                            Collections.sort(data,
                                    Comparator { o1, o2 -> o1.CollectionNumber.compareTo(o2.CollectionNumber) })
                            Log.e("DESE", "desrializationEND")

                            // The database write and the stored type ids with date run off the
                            // main thread. onPostExecute runs on the main thread afterwards, so
                            // the spinners are rebuilt only once the saved data can be read back.
                            object : AsyncTask<Void, Void, Void>() {
                                override fun doInBackground(vararg params: Void?): Void? {
                                    Log.e("DESE", "Saving db start")
                                    DbDataProvider.saveL11Collections(data)
                                    Log.e("DESE", "Saving db end")
                                    StorageHelperDefects.saveLastLoadedCollectionTypeIdsAndDate(
                                            activity, CollectionTypeIdAndDateSaveObject(getNeededCollectionTypeIds(), DateTimeUtils.formatDate(DateTime.now())))
                                    return null
                                }

                                override fun onPostExecute(result: Void?) {
                                    initSpinners()
                                    snackbar.dismiss()
                                }
                            }.execute()
                        } else {
                            snackbar.dismiss()
                            // Unauthorized logs the user out. Any other status is parsed as an
                            // ApiError, and the failure snackbar is shown.
                            if (response.code() == HttpStatusCode.Unauthorized){
                                BaseFunctions.logout(activity)
                            } else{
                                ApiError.parseError(response)
                                showSnackbarFailedLoad()
                            }
                        }
                    }
                })
            }
        })
    }

    private fun initViewVariables(){
        val inflater = LayoutInflater.from(activity)
        // Inflated without a parent. getView hands this layout to the host to attach.
        val mainLayoutInflated = inflater.inflate(R.layout.def_custom_control_l11_collections, null)
        mainLayout = mainLayoutInflated as LinearLayout
        this.TitleView = mainLayoutInflated.findViewById(R.id.TitleView)
        recycler_view = mainLayoutInflated.findViewById(R.id.imagesRecyclerView)
        collectionsSpinner = mainLayoutInflated.findViewById(R.id.collectionsSpinner)
        vehiclesSpinner = mainLayoutInflated.findViewById(R.id.vehiclesSpinner)
        reloadCollectionsButoon = mainLayoutInflated.findViewById(R.id.reloadCollectionsButoon)
    }

    private fun addEventHandlers(){
        reloadCollectionsButoon!!.setOnClickListener {
            reloadCollections()
        }
    }

    /**
     * When l11CollectionTypeId is non-null, only collections of that type are kept. This includes
     * the default 0.
     */
    open fun getItemsFromDb() :List<L11Collection> {
        val items = L11Collection.Database.get()
        if(l11CollectionTypeId!=null)
            return items.filter { it.ID_COLLECTION_TYPE==l11CollectionTypeId  }
        return items
    }

    /**
     * Both spinner adapters must be set before setCollection selects an index in them. The place
     * grid is rebuilt only when a collection is found, so an empty database leaves the grid as it
     * was.
     */
    internal fun initSpinners() {
        val collections = getItemsFromDb()
        initCollectionNumberSpinner(collections)
        initCollectionVehiclesSpinner(collections)
        val collection = setCollection(collections)
        if (collection != null) {
            initCollectionPlacesAdapter(collection)
        }
    }

    /**
     * Used as a spinner tag: it marks the next onItemSelected call as caused by code, so that call
     * is skipped once.
     */
    enum class SpinnerServingEnum{
        Ignore
    }
    private fun initCollectionNumberSpinner(collections: List<L11Collection>){
        collectionNumberSpinnerData = collections.map { L11CollectionWrapperNumber(it) }
        val adapter = ArrayAdapter<L11CollectionWrapperNumber>(activity, R.layout.def_spinner_item_black, collectionNumberSpinnerData!!)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        collectionsSpinner!!.adapter = adapter
        // Setting an adapter makes the spinner report its initial selection. The flag swallows
        // that first callback, so nothing is saved for it.
        collectionsSpinner?.tag = SpinnerServingEnum.Ignore
        collectionsSpinner!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // The flag is single-use and is cleared by the callback it suppresses.
                if (collectionsSpinner?.tag === SpinnerServingEnum.Ignore) {
                    collectionsSpinner?.tag = null
                    return
                }
                val item = collectionsSpinner!!.selectedItem as L11CollectionWrapperNumber

                // Both the id and VehicleRZ are stored, so setCollection can restore the choice by
                // either one.
                StorageHelperDefects.getLastSelectedCollectionId()
                    .save(activity, item.collection.ID_COLLECTION)
                StorageHelperDefects.getLastChosenCollectionRz()
                    .save(activity, item.collection.VehicleRZ)

                // Both wrapper lists map the same collection list in the same order, so the
                // matching index lines up. The flag keeps the vehicle listener from saving again
                // and echoing the selection back.
                val indexOfItemWithSameVehicle = collectionVehiclesSpinnerData?.indexOfFirst { it.collection == item.collection }
                if (indexOfItemWithSameVehicle != null && indexOfItemWithSameVehicle >= 0) {
                    vehiclesSpinner?.tag = SpinnerServingEnum.Ignore
                    vehiclesSpinner?.setSelection(indexOfItemWithSameVehicle)
                }
                // Rebuilding the grid re-sorts the places and checks the closest place again.
                initCollectionPlacesAdapter(item.collection)
            }
            override fun onNothingSelected(parent: AdapterView<*>) {

            }
        }
    }

    /**
     * Mirrors the number spinner: a user pick here is stored and moves the number spinner to the
     * same collection.
     */
    private fun initCollectionVehiclesSpinner(collections: List<L11Collection>){
        collectionVehiclesSpinnerData = collections.map { L11CollectionWrapperVehicle(it) }
        val adapter = ArrayAdapter<L11CollectionWrapperVehicle>(activity, R.layout.def_spinner_item_black, collectionVehiclesSpinnerData!!)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        vehiclesSpinner!!.adapter = adapter
        vehiclesSpinner?.tag = SpinnerServingEnum.Ignore
        vehiclesSpinner!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                if (vehiclesSpinner?.tag === SpinnerServingEnum.Ignore) {
                    vehiclesSpinner?.tag = null
                    return
                }
                // A user selection here stores the same keys as the number spinner.
                val item = vehiclesSpinner!!.selectedItem as L11CollectionWrapperVehicle

                StorageHelperDefects.getLastSelectedCollectionId()
                    .save(activity, item.collection.ID_COLLECTION)
                StorageHelperDefects.getLastChosenCollectionRz()
                    .save(activity, item.collection.VehicleRZ)

                val indexOfItemWithSamecollection = collectionNumberSpinnerData?.indexOfFirst { it.collection == item.collection }
                if (indexOfItemWithSamecollection != null && indexOfItemWithSamecollection >= 0) {
                    collectionsSpinner?.tag = SpinnerServingEnum.Ignore
                    collectionsSpinner?.setSelection(indexOfItemWithSamecollection)
                }
                initCollectionPlacesAdapter(item.collection)
            }
            override fun onNothingSelected(parent: AdapterView<*>) {

            }
        }
    }

    /**
     * Restore priority is: stored collection id, then stored VehicleRZ, then the first item.
     * Returns null only when items is empty. Example: stored id 0 and stored VehicleRZ matching
     * items[2] selects index 2 in both spinners.
     */
    private fun setCollection(items: List<L11Collection>) :L11Collection?{
        // selects the same index in both spinners without triggering their listeners
        fun set(index: Int){
            collectionsSpinner?.tag = SpinnerServingEnum.Ignore
            vehiclesSpinner?.tag = SpinnerServingEnum.Ignore
            collectionsSpinner?.setSelection(index)
            vehiclesSpinner?.setSelection(index)
        }
        // 0 is treated as "nothing stored".
        val lastSelectedCollectionId = StorageHelperDefects.getLastSelectedCollectionId().get(activity, 0)
        if (lastSelectedCollectionId != 0) {
            for (i in 0..items.size - 1) {
                val collection = items[i]
                if (collection.ID_COLLECTION == lastSelectedCollectionId) {
                    set(i)
                    return collection
                }
            }
        }
        val lastSelectedVehicleRz = StorageHelperDefects.getLastChosenCollectionRz().get(activity, null)
        if (lastSelectedVehicleRz != null) {
            for (i in 0..items.size - 1) {
                val collection = items[i]
                if (collection.VehicleRZ == lastSelectedVehicleRz) {
                    set(i)
                    return collection
                }
            }
        }
        if (items.isNotEmpty()) {
            set(0)
            return items[0]
        }
        return null
    }

    /**
     * A new adapter is created for every collection change. Its click listener handles only the
     * synthetic map entry: it unchecks that entry and opens the map picker.
     */
    private fun initCollectionPlacesAdapter(collection: L11Collection) {
        val mLayoutManager = GridLayoutManager(activity, 3)
        recycler_view!!.setHasFixedSize(true)
        recycler_view!!.setLayoutManager(mLayoutManager)
        recycler_view!!.setNestedScrollingEnabled(false)
        collectionPlaceItems = collection.l11CollectionPlaces
        // The adapter gets its own mutable copy. setCollectionPlacesAdapter replaces it right
        // after.
        collectionPlacesAdapter = BaseListAdapter(activity, collectionPlaceItems!!.toMutableList(), true)
        collectionPlacesAdapter!!.clickListener = object : IClickListener<L11CollectionPlace> {
            override fun OnClick(item: L11CollectionPlace?) {
                item?.let {
                    if(it.chooseFromMap) {
                        // Unchecking the map entry keeps it from ever becoming the selected place.
                        it.isChecked = false
                        onChooseFromMapClicked()
                    }
                }
            }
        }
        recycler_view!!.setAdapter(collectionPlacesAdapter)

        // The list is sorted by the activity's last GPS fix before checking the first item, so the
        // closest place starts checked. Without a fix, the database order is kept.
        collectionPlaceItems = getCollectionPlacesSortedByDistance(collectionPlaceItems!!, DefectsActivity.gpsLocation)
        selectFirstCollectionPlace(collectionPlaceItems!!)
        setCollectionPlacesAdapter(collectionPlaceItems!!)
    }

    private fun selectFirstCollectionPlace(places: List<L11CollectionPlace>) {
        places.forEachIndexed{ index, place -> place.isChecked = index == 0 }
    }

    /**
     * Returns a sorted copy, ordered ascending by straight-line distance from the location. A null
     * location returns the input list itself, unsorted.
     */
    private fun getCollectionPlacesSortedByDistance(places: List<L11CollectionPlace>, location: Location?) :List<L11CollectionPlace>{
        location?.let { currentLocation ->
            val locationSortedPlaces = ArrayList(places)
            Collections.sort(locationSortedPlaces,
                    Comparator<L11CollectionPlace> { o1, o2 ->
                        val placeLocation1 = Location("")
                        placeLocation1.setLatitude(o1.Latitide)
                        placeLocation1.setLongitude(o1.Longitude)
                        val placeLocation2 = Location("")
                        placeLocation2.setLatitude(o2.Latitide)
                        placeLocation2.setLongitude(o2.Longitude)
                        // signum turns the distance difference into -1, 0 or 1. Example: 120 m
                        // versus 80 m gives 40, so the comparator returns 1 and the 80 m place
                        // comes first.
                        Math.signum(
                                currentLocation.distanceTo(placeLocation1).toDouble() - currentLocation.distanceTo(placeLocation2).toDouble()
                        ).toInt()
                    })
            return locationSortedPlaces
        }
        return places
    }

    private fun setCollectionPlacesAdapter(places: List<L11CollectionPlace>){
        // At most ten items are taken from the front of the list. With 25 places, the grid shows
        // the ten closest, plus a checked place from outside them, plus the map entry, for up to
        // 12 items.
        val closestPlacesList = getFirstNItems(places, 10)
        val currentlyCheckedItem = getCheckedItem(places)
        if (currentlyCheckedItem != null && !containsCollectionPlace(closestPlacesList, currentlyCheckedItem)) {
            closestPlacesList.add(0, currentlyCheckedItem);
        }
        // The map entry is always appended last.
        closestPlacesList.add(L11CollectionPlace().apply {
            chooseFromMap = true
            Name = "Vložit z mapy"
        })
        collectionPlacesAdapter!!.items = closestPlacesList
    }

    /**
     * Builds a new list, so the adds in setCollectionPlacesAdapter never change the caller's list.
     * A list shorter than n is copied whole.
     */
    private fun getFirstNItems(items: List<L11CollectionPlace>, n: Int): MutableList<L11CollectionPlace> {
        val firstNItems = mutableListOf<L11CollectionPlace>()
        for (i in items.indices) {
            if (i < n)
                firstNItems.add(items[i])
        }
        return firstNItems
    }

    /**
     * Compares by ID_COLLECTION_PLACE, consistent with onCollectionPlaceChosen.
     */
    private fun containsCollectionPlace(list: List<L11CollectionPlace>, place: L11CollectionPlace): Boolean {
        list.forEach { if (it.ID_COLLECTION_PLACE==place.ID_COLLECTION_PLACE) return true }
        return false
    }

    /**
     * Returns the first checked place, or null when none is checked.
     */
    private fun getCheckedItem(list: List<L11CollectionPlace>): L11CollectionPlace? {
        list.forEach { if (it.isChecked) return it }
        return null
    }

    private fun showReloadCollectionsButton(){
        reloadCollectionsButoon!!.visibility = View.VISIBLE
    }
    /**
     * Shows a long snackbar whose OK action dismisses it early.
     */
    internal fun showSnackbarFailedLoad(){
        val snackbar = Snackbar.make(this.mainLayout!!, "Load failed", Snackbar.LENGTH_LONG)
        snackbar.setAction("OK", object : View.OnClickListener {
            override fun onClick(v: View) {
                snackbar.dismiss()
            }
        })
        snackbar.show()
    }
    //region Eventhandlers

    private fun onChooseFromMapClicked(){
        // A sticky event stays in EventBus, so the map activity can receive it after it
        // subscribes. It carries the full place list, not just the ten shown.
        EventBus.getDefault().postSticky(ChooseFromMapStickyEvent(collectionPlaceItems))
        BaseFunctions.startActivity(activity, ChooseFromMapActivity::class.java)
    }

    //endregion Eventhandlers

    override fun getView(): View? {
        return mainLayout
    }

    /**
     * Returns null when the number spinner has no selected wrapper or no places adapter exists
     * yet. The place part falls back to "0" when nothing is checked. Example: collection 42 with
     * place 7 checked gives "42|7".
     */
    override fun getValue(): String? {
        return (collectionsSpinner!!.selectedItem as? L11CollectionWrapperNumber)?.let { collectionWrapper ->
            collectionPlacesAdapter?.let { collectionPlacesAdapter ->
                return collectionWrapper.collection.ID_COLLECTION.toString() + "|" +
                        (collectionPlacesAdapter.checkedItem?.let { checkedItem -> "" + checkedItem.ID_COLLECTION_PLACE }?:"0")
            }
        }
    }
}
