/*
 * Shows the defect form for the selected action, builds its field controls, and queues a filled-in
 * defect in the local database for background sending. Event bus events drive it. Selecting an
 * action rebuilds the controls, and sticky events deliver camera results, map choices, manual
 * locations and save requests. The fragment and all its controls register on start and unregister
 * on stop. A save runs on a worker thread that writes the defect, its photos and its values,
 * advances a progress bar through the UI thread, then reposts the action selection so the form is
 * rebuilt empty. An external RFID scanner is opened only for forms with an RFID edit control, and
 * a USB-attach receiver reopens it.
 */
package ixnorex.com.module_defects.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment

import com.agik.swipe_button.Controller.OnSwipeCompleteListener
import com.agik.swipe_button.View.Swipe_Button_View
import com.google.android.material.snackbar.Snackbar

import java.util.UUID

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import ixnorex.com.core.auth.ContextAuthHelper
import ixnorex.com.core.constants.HttpStatusCode
import ixnorex.com.core.eventBusEvents.LocationChangedEvent
import ixnorex.com.core.helpers.BaseFunctions
import ixnorex.com.core.helpers.DateTimeUtils
import ixnorex.com.core.helpers.Storage.StorageHelper
import ixnorex.com.core.interfaces.IDialogClosed
import ixnorex.com.core.models.ApiError
import ixnorex.com.module_defects.R
import ixnorex.com.module_defects.activities.DefectsActivity
import ixnorex.com.module_defects.activities.SetLocationActivity
import ixnorex.com.module_defects.business.external_rfid_scanner.ExternalRfid
import ixnorex.com.module_defects.business.external_rfid_scanner.MyExternalRfidController
import ixnorex.com.module_defects.constants.ItemTypes
import ixnorex.com.module_defects.controls.ComboBoxControl
import ixnorex.com.module_defects.controls.CustomControl
import ixnorex.com.module_defects.controls.ExternalRfidEditTextControl
import ixnorex.com.module_defects.controls.L11CollectionsListControl
import ixnorex.com.module_defects.controls.L12CollectionsListControl
import ixnorex.com.module_defects.controls.ListControl
import ixnorex.com.module_defects.controls.PhotoControl
import ixnorex.com.module_defects.controls.passport_containers.PCListControl
import ixnorex.com.module_defects.dialogs.RefreshCollectionsDialog
import ixnorex.com.module_defects.eventBusEvents.ChosenFromMapStickyEvent
import ixnorex.com.module_defects.eventBusEvents.DefectActionSelectedEvent
import ixnorex.com.module_defects.eventBusEvents.DefectSavedEvent
import ixnorex.com.module_defects.eventBusEvents.EmptyDefectActionSelectedEvent
import ixnorex.com.module_defects.eventBusEvents.ManualLocationSetStickyEvent
import ixnorex.com.module_defects.eventBusEvents.PassportContainersListChangedEvent
import ixnorex.com.module_defects.eventBusEvents.ProcessCameraResultEvent
import ixnorex.com.module_defects.eventBusEvents.SaveDefectStickyEvent
import ixnorex.com.module_defects.eventBusEvents.SetLocationAndSaveDefectStickyEvent
import ixnorex.com.module_defects.helpers.DefectPhotosBitmapCache
import ixnorex.com.module_defects.helpers.DefectsCameraBitmapCache
import ixnorex.com.module_defects.models.DefAction
import ixnorex.com.module_defects.models.L11CollectionPlace
import ixnorex.com.module_defects.models.passport_containers.PassportContainerListsModel
import ixnorex.com.module_defects.models.passport_containers.PassportContainerModel
import ixnorex.com.module_defects.models.to_send.DefDefect
import ixnorex.com.module_defects.models.to_send.DefPhoto
import ixnorex.com.module_defects.models.to_send.DefValue
import ixnorex.com.module_defects.services.AlarmReceiver
import ixnorex.com.module_defects.webService.PassportContainersWebService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MainFragment : Fragment() {

    private var mainView: View? = null
    private var fieldsLayout: LinearLayout? = null
    internal var nestedScrollView: NestedScrollView? = null

    /**
     * Controls of the current form in build order, filled by ControlsBuilder. Saving, the progress
     * maximum and the event handlers below all read this list, and it is cleared whenever the form
     * is rebuilt or emptied.
     */
    private val customControls = mutableListOf<CustomControl>()
    /**
     * Set by onDefActionSelected. Building controls, saving and the passport container check
     * dereference it with !!, so an action must be selected before any of them run.
     */
    internal var selectedDefAction: DefAction? = null
    /**
     * Last lists returned by the web service. The field is kept across form rebuilds, and
     * initDefActionControls reposts it to the newly built controls.
     */
    internal var passportContainersLists: PassportContainerListsModel? = null
    /**
     * Created in onCreateView. During a save it writes each photo bitmap and returns the file name
     * stored in DefPhoto.
     */
    private var photosCache: DefectPhotosBitmapCache? = null

    //send defect variables
    private var sendButton: Swipe_Button_View? = null
    private var sendingProgressBar: ProgressBar? = null
    private var blackOverlay: View? = null

    /**
     * Non-null only while the current form has an RFID edit control and the scanner has been
     * opened.
     */
    private var myExternalRfidController: MyExternalRfidController? = null
    /**
     * Non-null exactly while registered with the activity, which unregisterUsbConnectReceiver
     * relies on.
     */
    private var usbConnectReceiver: BroadcastReceiver? = null

    companion object {
        fun newInstance(args: Bundle?): Fragment {
            val fragment = MainFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // The layout is inflated without a parent, so the container is not used to resolve the
        // root's layout parameters.
        mainView = inflater.inflate(R.layout.def_fragment_main, null, false)
        photosCache = DefectPhotosBitmapCache(activity)

        // View lookups must come first, because addEventHandlers and setSendButton dereference
        // sendButton with !!.
        initViewVariables()
        addEventHandlers()

        // The send button stays disabled until an action is selected.
        setSendButton(false)

        //schedule immediate sending of defects that are still queued
        AlarmReceiver.scheduleImmediateRun(activity)

        return mainView
    }

    override fun onStart() {
        super.onStart()

        // Registering in onStart and unregistering in onStop means sticky events posted while the
        // fragment is stopped, for example from SetLocationActivity, are delivered on the next
        // registration.
        EventBus.getDefault().register(this)
        eventBusRegisterAllControls()
    }

    override fun onResume() {
        super.onResume()

        //reload works of all L12 collection controls
        for (control in this.customControls) {
            if (control is L12CollectionsListControl) {
                control.loadWorks()
            }
        }

        // The USB receiver is needed only for forms with RFID fields. It is paired with the
        // unregistration in onPause.
        if(this.customControls.any { it is ExternalRfidEditTextControl }) {
            registerUsbConnectReceiver()
        }
    }

    override fun onPause() {
        unregisterUsbConnectReceiver()

        super.onPause()
    }

    override fun onStop() {
        super.onStop()

        EventBus.getDefault().unregister(this)
        eventBusUnregisterAllControls()
    }

    override fun onDestroy() {
        // The scanner's callbacks hold this fragment, so it is closed with it.
        closeExternalRfidScanner()
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDefActionSelected(event: DefectActionSelectedEvent) {

        // Leftover camera bitmaps are removed through deleteAll before a new form is built.
        DefectsCameraBitmapCache(activity).deleteAll()
        setSendButton(true)

        // The action is stored before initDefActionControls, which reads it.
        selectedDefAction = event.defAction
        initDefActionControls()

        // Loading is asynchronous, so the controls are built first. They receive the lists later
        // through PassportContainersListChangedEvent.
        if (shouldLoadPassportContainersLists()) {
            loadPassportContainersListWs()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEmptyDefectActionSelected(event: EmptyDefectActionSelectedEvent?) {

        DefectsCameraBitmapCache(activity).deleteAll()
        setSendButton(false)

        // Both the control list and their views are cleared, so a later save finds nothing from
        // the old form. The old controls leave the event bus first, and the scanner is closed.
        eventBusUnregisterAllControls()
        closeExternalRfidScanner()
        customControls.clear()
        fieldsLayout!!.removeAllViews()
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onProcessCameraEvent(event: ProcessCameraResultEvent) {

        // The sticky event is removed first so it is not delivered again when the fragment
        // re-registers in a later onStart.
        EventBus.getDefault().removeStickyEvent(event)

        for (control in this.customControls) {
            // Camera data goes only to a PhotoControl whose action item id matches. If no control
            // matches, the data is dropped.
            if (control.defActionItem.IdActionItem == event.getmCameraData().defActionItemId) {
                if (control is PhotoControl) {
                    control.processCameraDataDto(event.getmCameraData())
                }
            }
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onSaveDefectStickyEvent(event: SaveDefectStickyEvent?) : Unit{
        // The event is removed before saving so that a later re-registration cannot trigger a
        // second save.
        EventBus.getDefault().removeStickyEvent(event)

        //checks for device gps accuracy was done before (and if needed user was already prompted for handing location) - so just save
        saveDefect()
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onChosenFromMapStickyEvent(event: ChosenFromMapStickyEvent<*>) {

        EventBus.getDefault().removeStickyEvent(event)

        // A null item does nothing. Otherwise the item is routed by its type: an
        // L11CollectionPlace goes to every L11 control, and a PassportContainerModel goes to every
        // PCListControl.
        if (event.collectionPlaceItem != null) {
            for (control in this.customControls) {
                if (control is L11CollectionsListControl && event.collectionPlaceItem is L11CollectionPlace) {
                    control.onCollectionPlaceChosen(event.collectionPlaceItem as L11CollectionPlace)
                }
                if (control is PCListControl && event.collectionPlaceItem is PassportContainerModel) {
                    control.onContainerChosen(event.collectionPlaceItem as PassportContainerModel)
                }
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLocationChanged(locationChangedEvent: LocationChangedEvent?) : Unit{
        // Coordinates are stored as Float. Near a latitude of 50 the spacing between floats is
        // about 0.000004 degrees, so digits beyond that are lost.
        if(locationChangedEvent != null && locationChangedEvent.location != null) {
            StorageHelper.LastLatitude.save(activity, locationChangedEvent.location!!.latitude.toFloat())
            StorageHelper.LastLongitude.save(activity, locationChangedEvent.location!!.longitude.toFloat())
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onManualLocationSetStickyEvent(event: ManualLocationSetStickyEvent?): Unit{
        EventBus.getDefault().removeStickyEvent(event)
        // Each PCListControl receives a new event instance, so controls are notified even when the
        // received event is null.
        for (control in this.customControls) {
            if (control is PCListControl) {
                control.onManualLocationSetEvent(ManualLocationSetStickyEvent())
            }
        }
    }

    private fun eventBusUnregisterAllControls() {
        for (control in this.customControls) {
            control.eventBusUnregister()
        }
    }

    private fun eventBusRegisterAllControls() {
        for (control in this.customControls) {
            control.eventBusRegister()
        }
    }

    private fun initDefActionControls() {
        // The old controls leave the bus before they are discarded, so they stop reacting to
        // events for the previous form.
        eventBusUnregisterAllControls() //controls can fire Event bus events, so unsubscribe them
        closeExternalRfidScanner() // opened again below when the new form has an RFID field
        customControls.clear()
        fieldsLayout!!.removeAllViews()

        // The builder receives both the control list and the layout and fills them. The !!
        // operators require an action to be selected.
        val controlsBuilder = ControlsBuilder(this, selectedDefAction!!.DefActionItems, customControls, fieldsLayout!!)
        controlsBuilder.buildControls(selectedDefAction!!.DefActionItems)

        //offer refresh of L11 collections that are not valid for this day
        for (control in customControls) {
            // A dialog is shown for each L11 control whose collections are not valid for today.
            // The dialog does not wait, so registration and the posts below run immediately.
            if (control is L11CollectionsListControl) {
                if (!control.areCollectionsValidForThisDay()) {
                    showRefreshL11CollectionsDialog(control)
                }
            }
        }

        // Registration has to come before the post below. That post is not sticky, so only already
        // registered controls receive it.
        eventBusRegisterAllControls()

        //if there are already loaded Passport containers, send them to controls
        if (this.passportContainersLists != null) {
            EventBus.getDefault().post(PassportContainersListChangedEvent(passportContainersLists!!))
        }

        // Forms without RFID fields keep the scanner closed from the call above.
        if(this.customControls.any { it is ExternalRfidEditTextControl }) {
            initExternalRfidScanner()
            registerUsbConnectReceiver()
        }
    }

    /**
     * Called on form build and on every USB attach. Any existing controller is closed before a new
     * one is created, so repeated attaches do not leave two scanners open. An incoming code is
     * offered to the RFID controls in order, and firstOrNull stops at the first one that accepts
     * it, so at most one control takes each code. Status text goes to every RFID control.
     * requireActivity throws if the fragment is not attached.
     */
    fun initExternalRfidScanner() {
        myExternalRfidController?.close()
        myExternalRfidController = MyExternalRfidController(requireActivity(), { incomingRfidCode ->
                this.customControls.filterIsInstance<ExternalRfidEditTextControl>().firstOrNull { it.acceptRfidValue(incomingRfidCode) }
            }, { newStatus ->
                this.customControls.filterIsInstance<ExternalRfidEditTextControl>().forEach {
                    it.setRfidScannerStatusText(newStatus)
                }
            },true
        )
        myExternalRfidController?.start()
    }

    private fun closeExternalRfidScanner() {
        // A form without RFID fields keeps no scanner connection and does not reopen it on attach.
        myExternalRfidController?.close()
        myExternalRfidController = null
        unregisterUsbConnectReceiver()
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException. The null
     * check, and the reset that follows, let onPause and closeExternalRfidScanner both call this
     * in any order.
     */
    fun unregisterUsbConnectReceiver() {
        if(usbConnectReceiver != null) {
            requireActivity().unregisterReceiver(usbConnectReceiver)
        }
        usbConnectReceiver = null
    }

    /**
     * Any existing receiver is removed first, so onResume and initDefActionControls can both call
     * this without leaving two receivers registered.
     */
    fun registerUsbConnectReceiver() {
        unregisterUsbConnectReceiver()

        // The filter matches any attached USB device, not only the scanner. Every attach reopens
        // the scanner.
        usbConnectReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent) {
                this@MainFragment.initExternalRfidScanner()
            }
        }

        val filter = IntentFilter().apply {
            addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
        }
        requireActivity().registerReceiver(usbConnectReceiver, filter)
    }

    //region send defect

    private fun onSaveDefectClick() {

        // Saving directly requires a GPS fix with an accuracy value of 100 or less. For example,
        // 40 saves at once. A missing fix, or one of 150, posts a sticky
        // SetLocationAndSaveDefectStickyEvent and opens SetLocationActivity for choosing the point
        // on a map.
        if (DefectsActivity.gpsLocation == null || DefectsActivity.gpsLocation!!.accuracy > 100) {
            //we do not have accuracy less then 100 so start activity that the location could be chosen from map
            EventBus.getDefault().postSticky(SetLocationAndSaveDefectStickyEvent())
            BaseFunctions.startActivity(activity, SetLocationActivity::class.java)
        } else {
            if (DefectsActivity.gpsLocation != null) {
                StorageHelper.LastLatitude.save(activity, DefectsActivity.gpsLocation!!.latitude.toFloat())
                StorageHelper.LastLongitude.save(activity, DefectsActivity.gpsLocation!!.longitude.toFloat())
            }
            saveDefect()
        }
    }

    /**
     * The button and overlay are updated through the UI thread, while the database writes run on a
     * new worker thread so they do not block the UI.
     */
    private fun saveDefect() {
        setSendingButton()

        object: Thread() {
            override fun run() {

                saveDefectIntoDbOtherThread()
                // This is safe to call from the worker thread because setSendButton posts its view
                // changes to the UI thread.
                setSendButton(true)

                // The activity may be gone by the time the worker finishes. In that case the toast
                // and the closing step are skipped.
                if(activity != null) {
                    activity!!.runOnUiThread(Runnable {
                        nestedScrollView!!.scrollTo(0, 0)
                        BaseFunctions.showToastShort(activity, "Přidáno do fronty k odeslání")

                        // The close-after-send flag is cleared together with the startup action
                        // name before the activity is finished.
                        if(DefectsActivity.closeActivityAfterSend) {
                            DefectsActivity.closeActivityAfterSend = false
                            DefectsActivity.startupActionSystemName = null
                            activity?.finish()
                        }
                    })
                }

                //rebuild the form for the same action so it is empty again
                EventBus.getDefault().post(DefectActionSelectedEvent(selectedDefAction))
            }
        }.start()
    }

    /**
     * Runs on the worker thread started by saveDefect. The defect row is inserted first because
     * its local_id links every photo and value to it.
     */
    internal fun saveDefectIntoDbOtherThread() {

        val defect = DefDefect()
        defect.CreatedDateTimeString = DateTimeUtils.formatDateTimeWithSeconds(DateTimeUtils.now())
        defect.Guid = UUID.randomUUID().toString()
        defect.ActionId = selectedDefAction!!.IdAction

        //will be set true after save all DefValues
        defect.defValuesSaved = 0

        if (DefectsActivity.gpsLocation != null) {
            defect.LatitudeFromGps = DefectsActivity.gpsLocation!!.latitude
            defect.LongitudeFromGps = DefectsActivity.gpsLocation!!.longitude
            defect.AccuracyFromGps = DefectsActivity.gpsLocation!!.accuracy
        }

        // The manual location applies to one defect only. It is cleared even when null, so the
        // next defect cannot reuse it.
        if (DefectsActivity.manualyEnteredLocation != null) {
            defect.LatitudeFromMapEntry = DefectsActivity.manualyEnteredLocation!!.latitude
            defect.LongitudeFromMapEntry = DefectsActivity.manualyEnteredLocation!!.longitude
        }
        DefectsActivity.manualyEnteredLocation = null

        val db = DefDefect.Database
        defect.local_id = db.insert(defect)

        //save photos and values
        val defValues2Save = ArrayList<DefValue>()
        // A PhotoControl produces one DefPhoto per captured image. Every other control produces at
        // most one DefValue.
        for (control in this.customControls) {

            if (control is PhotoControl) {
                for (cameraDto in control.imageDtos) {
                    //add photo to database
                    val defectPhoto2Save = DefPhoto()
                    defectPhoto2Save.local_defect_id = defect.local_id
                    defectPhoto2Save.ActionItemId = control.defActionItem.IdActionItem
                    defectPhoto2Save.ActionItemTypeId = control.defActionItem.IdActionItemType
                    defectPhoto2Save.CreatedDateTimeString = defect.CreatedDateTimeString
                    // The drawn-over bitmap is stored when present. Otherwise the original capture
                    // is stored.
                    defectPhoto2Save.photoFileName = photosCache!!.saveBitmap(if(cameraDto.drawnBitmap != null) cameraDto.drawnBitmap else cameraDto.bitmap)

                    DefPhoto.Database.insert(defectPhoto2Save)

                    increaseSavingProgressBar()
                }
            } else {
                //add all other values to database
                val defValue2Save = DefValue()
                defValue2Save.local_defect_id = defect.local_id
                defValue2Save.ActionItemId = control.defActionItem.IdActionItem
                defValue2Save.ActionItemTypeId = control.defActionItem.IdActionItemType
                defValue2Save.Value = control.value

                //except of point that not chosen yet
                if (defValue2Save.Value != null || control !is L11CollectionsListControl) {
                    // Items are marked as used only for values that are actually saved.
                    if (control is ListControl) {
                        //mark already used list items if needed
                        control.SetAlreadyUsedIfNeeded()
                    }

                    if (control is ComboBoxControl) {
                        //mark already used list items if needed
                        control.SetAlreadyUsedIfNeeded()
                    }
                    defValues2Save.add(defValue2Save)

                    // The progress maximum counts every non-photo control, so each skipped L11
                    // control leaves the bar one step short of its maximum.
                    increaseSavingProgressBar()
                }
            }
        }

        //save all our defValues
        DefValue.Database.insert(defValues2Save)

        defect.defValuesSaved = 1
        DefDefect.Database.updateByLocalId(defect)

        //schedule immediate sending of saved defects
        AlarmReceiver.scheduleImmediateRun(activity)
        // Listeners are notified only after the defect is complete and sending has been scheduled.
        EventBus.getDefault().post(DefectSavedEvent())
    }

    /**
     * Locks the form while saving. The progress maximum is taken from the controls at this moment,
     * before the worker thread starts counting.
     */
    private fun setSendingButton() {
        if(activity != null) {
            activity!!.runOnUiThread(Runnable {
                sendButton!!.isEnabled = false
                sendButton!!.setText("ZÁZNAM SE ZAŘAZUJE DO FRONTY")

                //we want to DISPLAY BLACK and SHOW PROGRESSBAR
                sendingProgressBar!!.progress = 0
                // The maximum is read on the UI thread when the runnable runs, using the control
                // list as it is then.
                sendingProgressBar!!.max = savingProgressBarMax
                sendingProgressBar!!.visibility = View.VISIBLE
                blackOverlay!!.visibility = View.VISIBLE
            })
        }
    }

    /**
     * Restores the idle state: it hides the overlay and bar and resets the progress to 0. Action
     * selection, onCreateView and the end of a save all use it.
     */
    internal fun setSendButton(enabled: Boolean) {
        if(activity != null) {
            activity!!.runOnUiThread(Runnable {

                sendButton!!.isEnabled = enabled
                sendingProgressBar!!.visibility = View.GONE
                sendButton!!.setText("PŘEJETÍM ODESLAT")

                sendingProgressBar!!.progress = 0

                blackOverlay!!.visibility = View.GONE
            })
        }
    }

    /**
     * One step per photo plus one per other control. For example, photo controls with 3 and 1
     * images plus 4 other controls give 3 + 1 + 4 = 8.
     */
    private val savingProgressBarMax: Int
        get() {
            var maxCount = 0

            for (control in this.customControls) {

                if (control is PhotoControl) {
                    maxCount += control.imageDtos.size
                } else {
                    maxCount++
                }
            }

            return maxCount
        }

    /**
     * Each step is posted separately and reads the current progress on the UI thread, so the steps
     * add up in the order they were posted.
     */
    private fun increaseSavingProgressBar() {
        if(activity != null) {
            activity!!.runOnUiThread(Runnable { sendingProgressBar!!.progress = sendingProgressBar!!.progress + 1 })
        }
    }

    /**
     * OK reloads this control's collections. Cancel keeps the existing ones.
     */
    private fun showRefreshL11CollectionsDialog(l11Control: L11CollectionsListControl) {

        RefreshCollectionsDialog.Show(activity, object : IDialogClosed {
            override fun OnOk() {
                l11Control.reloadCollections()
            }

            override fun OnCancel() {
            }
        })
    }
    //endregion send defect

    private fun shouldLoadPassportContainersLists(): Boolean {
        // Returns at the first item of the passport container type. An action with no items
        // returns false.
        for (item in selectedDefAction!!.DefActionItems) {
            //passport container item type
            if (item.IdActionItemType == ItemTypes.PassportContainersList) {
                return true
            }
        }

        return false
    }

    private fun loadPassportContainersListWs() {

        // This indefinite snackbar is dismissed on every web response, and on failures that occur
        // while the fragment still has a context.
        val snackbar = Snackbar.make(mainView!!, "Loading", Snackbar.LENGTH_INDEFINITE)
        snackbar.show()

        val contextAuthHelper = ContextAuthHelper(requireActivity())
        // Fresh tokens are obtained first. The callback receives either an exception or the
        // authorization header.
        contextAuthHelper.performActionWithFreshTokens { _, accessTokenAuthorizationHeader, _, exception ->

            if (exception != null) {
                // getContext being null means the fragment is detached, so no UI is touched.
                if (getContext() != null) {
                    snackbar.dismiss()
                    showSnackbarFailedLoad()
                }
            } else {

                if(getContext() != null) {
                    val webService = PassportContainersWebService(requireContext()).webService
                    // A null header is sent as an empty string.
                    webService!!.getContainerAttributesCodeBooks(accessTokenAuthorizationHeader ?: "").enqueue(object : Callback<PassportContainerListsModel> {
                        override fun onResponse(call: Call<PassportContainerListsModel>, response: Response<PassportContainerListsModel>) {

                            snackbar.dismiss()

                            // 200 stores the lists and broadcasts them to the controls. 401 logs
                            // the user out. Any other code parses the error and shows the failure
                            // snackbar.
                            if (response.code() == HttpStatusCode.OK) {
                                passportContainersLists = response.body()
                                EventBus.getDefault().post(PassportContainersListChangedEvent(passportContainersLists!!))

                            } else if (response.code() == HttpStatusCode.Unauthorized) {
                                BaseFunctions.logout(activity)
                                return
                            } else {
                                ApiError.parseError(response)
                                showSnackbarFailedLoad()
                            }
                        }

                        override fun onFailure(call: Call<PassportContainerListsModel>, throwable: Throwable) {
                            if (getContext() != null) {
                                snackbar.dismiss()
                                showSnackbarFailedLoad()
                            }
                        }
                    })
                }
            }
        }
    }

    internal fun showSnackbarFailedLoad() {
        // The failure snackbar has an OK action that only dismisses it.
        val snackbar = Snackbar.make(mainView!!, "Load failed", Snackbar.LENGTH_LONG)
        snackbar.setAction("OK", object : View.OnClickListener {
            override fun onClick(v: View?) {
                snackbar.dismiss()
            }
        })
        snackbar.show()
    }

    private fun initViewVariables() {
        // The views are looked up once here, and every later use dereferences them with !!.
        fieldsLayout = mainView!!.findViewById(R.id.FieldsLayout)
        sendButton = mainView!!.findViewById(R.id.sendButton)
        sendingProgressBar = mainView!!.findViewById(R.id.sendingProgressBar)
        blackOverlay = mainView!!.findViewById(R.id.blackOverlay)
        nestedScrollView = mainView!!.findViewById(R.id.nestedScrollView)
    }

    private fun addEventHandlers() {
        // A forward swipe starts the save flow through the location accuracy check in
        // onSaveDefectClick.
        sendButton!!.setOnSwipeCompleteListener_forward_reverse(object : OnSwipeCompleteListener {

            override fun onSwipe_Forward(swipeView: Swipe_Button_View) {
                onSaveDefectClick()
            }

            override fun onSwipe_Reverse(swipeView: Swipe_Button_View) {
                //reverse swipe is ignored
            }
        })
    }
}
