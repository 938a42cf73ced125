/*
 * Builds the trash-collection screen from a map, a collection and a FAB-menu fragment, and relays
 * calls between them by finding each fragment through its container id. It keeps a SignalR
 * connection whose hub proxy watches changes to the selected collection and reposts non-null
 * updates on EventBus. The watched list holds the selected collection's id or nothing. EventBus is
 * registered in onStart and unregistered in onStop, while SignalR is disconnected in onPause and
 * onStop and re-registered in onResume when a collection is selected.
 */
package ixnorex.com.module_trash_collection.activities

import android.os.Bundle
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import ixnorex.com.core.interfaces.IClickListener
import ixnorex.com.core.interfaces.ISignalRDataListener
import ixnorex.com.core.models.Module
import ixnorex.com.core.webService.SignalROfWebApplication
import ixnorex.com.module_trash_collection.R
import ixnorex.com.module_trash_collection.dialogs.ReferencedCollectionsDialog
import ixnorex.com.module_trash_collection.eventBusEvents.CollectionDataChangedFromSignalR
import ixnorex.com.module_trash_collection.eventBusEvents.ReferenceCollectionChosen
import ixnorex.com.module_trash_collection.eventBusEvents.ShowChooseReferencedCollectionsDialog
import ixnorex.com.module_trash_collection.fragments.CollectionFragment
import ixnorex.com.module_trash_collection.fragments.FabMenuFragment
import ixnorex.com.module_trash_collection.fragments.MapFragment
import ixnorex.com.module_trash_collection.models.Collection
import ixnorex.com.module_trash_collection.models.CollectionData
import ixnorex.com.module_trash_collection.models.DateItem
import ixnorex.com.module_trash_collection.models.L11ReferencedCollection
import ixnorex.com.module_trash_collection.models.SrContainerGroupInfoHolder
import ixnorex.com.module_trash_collection.webService.L11ApplicationChangesHubProxy

class TrashCollectionActivity : AppCompatActivity() {
    /**
     * Stays null until onCollectionSelected runs, and decides both the watched collection id and
     * whether the reference dialog opens.
     */
    private var selectedCollection:Collection? = null
    private var signalR: SignalROfWebApplication? = null
    private var l11ChangesHubProxy: L11ApplicationChangesHubProxy? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tc_activity_trash_collection)
        // Keeps the display awake while this window is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setMapFragment()
        setCollectionFragment()
        setFabMenuFragment()
        instance = this;

        srInitSignalR()

    }
    companion object{

        /**
         * Shared across instances and written only through setSelectedModule.
         */
        var selectedModule:Module? = null
            private set
        @JvmStatic fun setSelectedModule(module: Module?) { selectedModule = module }
        @JvmStatic
        var instance:TrashCollectionActivity? = null
            private set

    }


    override fun onStart() {
        super.onStart()
        // Pairs with the unregister in onStop, so the MAIN-thread subscriber below gets events
        // only while the activity is started.
        EventBus.getDefault().register(this);
    }

    override fun onPause() {
        super.onPause()
        // onStop calls this too, and signalR is never set back to null, so disconnect can run
        // twice in one pause-and-stop cycle.
        if(signalR != null)
            disconnectSignalR()
    }

    override fun onResume() {
        super.onResume()
        // Without a selection nothing is sent, and the empty registration from disconnect stays in
        // place.
        if(selectedCollection != null) {
            srRegisterCollection()
        }
    }

    override fun onStop() {
        super.onStop()
        if(signalR != null)
            disconnectSignalR()

        EventBus.getDefault().unregister(this);

    }


    private fun srInitSignalR(){
        signalR = SignalROfWebApplication(this)
        l11ChangesHubProxy = L11ApplicationChangesHubProxy()
        // The proxy is created and added before its listener is set and before the first
        // registration is sent through it.
        signalR!!.addHubProxy(l11ChangesHubProxy!!)

        l11ChangesHubProxy!!.setOnCollectionChangedDataListener(object: ISignalRDataListener<CollectionData?> {
            override fun onData(data: CollectionData?) {
                // Null payloads are dropped, and each non-null one is wrapped and posted for
                // EventBus subscribers.
                if(data != null)
                    EventBus.getDefault().post(CollectionDataChangedFromSignalR(data))
            }
        })
        srRegisterCollection()
    }
    /**
     * Sends the full set of watched ids, so selecting collection 42 sends [42] and no selection
     * sends []. srInitSignalR must have created the proxy first, or the !! throws.
     */
    private fun srRegisterCollection(){
        val list = ArrayList<Int>()
        if(selectedCollection != null)
            list.add(selectedCollection!!.collectionId)
        l11ChangesHubProxy!!.registerCollections(list)
    }
    private fun disconnectSignalR(){
        if(signalR != null){
            // unregister all collections before disconnecting
            l11ChangesHubProxy?.registerCollections(ArrayList<Int>())
            signalR!!.disconnect()
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN) fun onShowChooseReferencedCollectionsDialog(event: ShowChooseReferencedCollectionsDialog) {
        showChooseReferenceTrajectoryDialog()
    }
    /**
     * Passing null clears the subscription, because the list is sent empty.
     */
    fun onCollectionSelected(collection: Collection?){
        selectedCollection = collection
        srRegisterCollection()
    }
    /**
     * The lookup is cast with a non-null as, so it throws if the map container holds no
     * MapFragment yet.
     */
    fun onCollectionDataLoaded(data:CollectionData?){
        (supportFragmentManager.findFragmentById(R.id.MapFrameLayout) as MapFragment).onCollectionDataLoaded(data)
    }
    fun onDateChosen(date: DateItem?){
        (supportFragmentManager.findFragmentById(R.id.MapFrameLayout) as MapFragment).onDateChanged(date)
    }
    fun onPlaceSelected(place:CollectionData.Place?){
        (supportFragmentManager.findFragmentById(R.id.MapFrameLayout) as MapFragment).onPlaceSelected(place)
    }
    /**
     * Routes SignalR container data to the collection fragment, which has the same cast
     * requirement as the map lookups.
     */
    fun onSignalRTrashCollectionDataReceived(data:ArrayList<SrContainerGroupInfoHolder>?){
        (supportFragmentManager.findFragmentById(R.id.CollectionFrameLayout) as CollectionFragment).onSignalRTrashCollectionDataReceived(data)
    }
    fun onMapClicked(){
        (supportFragmentManager.findFragmentById(R.id.CollectionFrameLayout) as CollectionFragment).onMapClicked()
    }
    fun onReferenceCollectionLoaded(data:CollectionData?){
        (supportFragmentManager.findFragmentById(R.id.MapFrameLayout) as MapFragment).onReferenceCollectionLoaded(data)
    }

    /**
     * Returns without a selection. The dialog is loaded for the selected collection id, and a
     * chosen non-null item is posted as ReferenceCollectionChosen.
     */
    private fun showChooseReferenceTrajectoryDialog(){
        if(selectedCollection == null)
            return

        val dialog = ReferencedCollectionsDialog(this, object: IClickListener<L11ReferencedCollection>{
            override fun OnClick(item: L11ReferencedCollection?) {
                if(item != null)
                    EventBus.getDefault().post(ReferenceCollectionChosen(item))
            }
        })
        dialog.show(selectedCollection!!.collectionId);
    }
    /**
     * replace swaps out any fragment already in the container. commit is asynchronous, so the
     * lookups above only find the fragment once the transaction has executed.
     */
    private fun setMapFragment(){
        val mapFragment = MapFragment.newInstance(null)
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.MapFrameLayout, mapFragment)
        transaction.commit()
    }
    private fun setCollectionFragment(){
        val collectionFragment = CollectionFragment.newInstance(null)
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.CollectionFrameLayout, collectionFragment)
        transaction.commit()
    }
    /**
     * Follows the same replace-and-commit pattern for the FAB-menu container.
     */
    private fun setFabMenuFragment(){
        val fabMenuFragment = FabMenuFragment.newInstance(null)
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.FabMenuFrameLayout, fabMenuFragment)
        transaction.commit()
    }

}
