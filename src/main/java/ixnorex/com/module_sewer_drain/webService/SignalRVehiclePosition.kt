/*
 * Keeps one SignalR hub connection that streams vehicle positions and reposts each update on the
 * default EventBus. initSignalR builds the hub once fresh tokens arrive, connectSignalR starts it
 * and then subscribes the vehicles of the last work plan, and stopSignalR closes it. The flags
 * shared by these methods decide whether a closed or newly built hub reconnects: isConnectWanted
 * lasts from connect to stop, and isDisconnectWanted marks a close asked for by stopSignalR. A
 * failed start schedules a rebuild after 5000 ms.
 */
package ixnorex.com.module_sewer_drain.webService

import android.content.Context

import com.microsoft.signalr.HubConnection
import com.microsoft.signalr.HubConnectionBuilder
import com.microsoft.signalr.HubConnectionState

import io.reactivex.Single

import java.util.Timer
import java.util.TimerTask

import org.greenrobot.eventbus.EventBus

import ixnorex.com.core.auth.ContextAuthHelper
import ixnorex.com.core.auth.CopiedUtils.AuthStateActionCallback
import ixnorex.com.core.models.Module
import ixnorex.com.core.repositories.ModuleRepository
import ixnorex.com.module_sewer_drain.eventBusEvents.EventBus_SignalRVehiclePosition
import ixnorex.com.module_sewer_drain.models.Position
import ixnorex.com.module_sewer_drain.models.WorkPlan

object SignalRVehiclePosition {

    /**
     * Work plan whose vehicles were last requested; kept so that a later successful connect can
     * subscribe them.
     */
    private var lastWorkPlan: WorkPlan? = null

    private var hubConnection: HubConnection? = null
    private var isDisconnectWanted: Boolean = false
    // between connectSignalR and stopSignalR: a hub built later (fresh tokens, a retry) connects then
    private var isConnectWanted: Boolean = false

    private var context: Context? = null

    fun initSignalR(context: Context) {
        this.context = context
        val url = getSignalRUrl(context)

        // Until the tokens arrive hubConnection stays null, so an earlier connectSignalR only sets
        // isConnectWanted and the check at the end of this callback connects afterwards.
        ContextAuthHelper(context).performActionWithFreshTokens(object : AuthStateActionCallback {
            override fun execute(accessToken: String?, accessTokenAuthorizationHeader: String?, idToken: String?, ex: java.lang.Exception?) {
                hubConnection = HubConnectionBuilder.create(url)
                    .withAccessTokenProvider(Single.defer {Single.just(accessToken)})
                    .build()
                //ukoncena connection: pokud odpojeni nebylo chtene, pripojit znovu
                hubConnection?.onClosed{
                    if (isDisconnectWanted) {
                        isDisconnectWanted = false
                    }else {
                        connectSignalR()
                    }
                }

                //aktualizace pozice vozidla
                hubConnection?.on("VehiclePositionUpdate", { vehicleId: String, pos: Position ->
                    onGpsDataReceived(EventBus_SignalRVehiclePosition(vehicleId, pos))
                }, String::class.java, Position::class.java)
                if (isConnectWanted) connectSignalR()
            }
        })
    }

    /**
     * Each update from the hub, carrying a vehicle id and its position, reaches EventBus
     * subscribers through this method.
     */
    fun onGpsDataReceived(data: EventBus_SignalRVehiclePosition) = EventBus.getDefault().post(data)


    fun connectSignalR() {
        isConnectWanted = true
        // a stop that closed nothing (a second stop, or one while disconnected) is not waiting for its close
        isDisconnectWanted = false
        if (hubConnection == null) return

        try {
            hubConnection?.start()?.blockingAwait()
            // Vehicles requested while disconnected were only stored, so they are subscribed here
            // once the start succeeds.
            if(lastWorkPlan != null) {
                initSignalRVehicles(lastWorkPlan!!)
            }
        } catch (ex: Exception) {
            // On a failed start, the hub is rebuilt after 5000 ms by initSignalR with fresh
            // tokens, replacing hubConnection, and connects if still wanted.
            // The Timer ends after its one task.
            Timer("Recconect", false).apply { schedule(object : TimerTask() {
                override fun run() {
                    this@apply.cancel()
                    if (context != null) initSignalR(context!!)
                }
            }, 5 * 1000.toLong()) }
        }
    }

    fun stopSignalR() {
        isConnectWanted = false
        if (hubConnection == null) return
        isDisconnectWanted = true
        hubConnection?.stop()
    }

    /**
     * The plan is stored before the state checks. For example, a call made while disconnected
     * returns without sending, and the next successful connectSignalR sends the subscription.
     */
    fun initSignalRVehicles(workPlan: WorkPlan) {
        lastWorkPlan = workPlan

        if(hubConnection == null) return
        if(hubConnection?.connectionState != HubConnectionState.CONNECTED) return

        // A null vehiclesAndDrivers gives a null list, which is sent as it is.
        val listOfVehicleId = workPlan.vehiclesAndDrivers?.map {
            it.vehicleId
        }

        hubConnection?.send("SubscribeVehiclePositionUpdate", listOfVehicleId)

    }

    /**
     * A module URL without a trailing slash gets one before the hub path, so both forms end up
     * with a single slash.
     */
    private fun getSignalRUrl(context: Context): String {
        var url = ModuleRepository.getModuleUrl(context, Module.ModuleIdEnum.SewerDrains)
        if (url != null && !url.endsWith("/")) {
            url += "/"
        }
        url += "signalr/v4/sewerDrainsVehiclePositionHub"
        return url!!
    }
}
