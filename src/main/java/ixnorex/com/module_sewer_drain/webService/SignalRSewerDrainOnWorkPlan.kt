package ixnorex.com.module_sewer_drain.webService

import android.content.Context

import com.microsoft.signalr.HubConnection
import com.microsoft.signalr.HubConnectionBuilder
import com.microsoft.signalr.TypeReference

import io.reactivex.Single

import java.util.Timer
import java.util.TimerTask

import org.greenrobot.eventbus.EventBus

import ixnorex.com.core.auth.ContextAuthHelper
import ixnorex.com.core.auth.CopiedUtils.AuthStateActionCallback
import ixnorex.com.core.models.Module
import ixnorex.com.core.repositories.ModuleRepository
import ixnorex.com.module_sewer_drain.eventBusEvents.EventBus_SignalRAddedSewerDrains
import ixnorex.com.module_sewer_drain.models.SewerDrainOnWorkPlan
import ixnorex.com.module_sewer_drain.models.WorkPlan

object SignalRSewerDrainOnWorkPlan {

    private var lastWorkPlan: WorkPlan? = null

    private var hubConnection: HubConnection? = null
    private var isDisconnectWanted: Boolean = false
    // between connectSignalR and stopSignalR: a hub built later (fresh tokens, a retry) connects then
    private var isConnectWanted: Boolean = false

    private var context: Context? = null

    fun initSignalR(context: Context){
        this.context = context
        val url = getSignalRUrl(context)

        // The hub is built only after fresh tokens arrive. Until then hubConnection stays null and
        // connectSignalR only records that the connection is wanted; the hub then connects when
        // built.
        ContextAuthHelper(context).performActionWithFreshTokens(object : AuthStateActionCallback {
            override fun execute(accessToken: String?, accessTokenAuthorizationHeader: String?, idToken: String?, ex: java.lang.Exception?) {
                hubConnection = HubConnectionBuilder.create(url)
                        .withAccessTokenProvider(Single.defer {Single.just(accessToken)})
                        .build()
                //ukoncena connection: pokud odpojeni nebylo chtene, pripojit znovu
                hubConnection?.onClosed{

                    // stopSignalR sets this flag before calling stop(), so that close is consumed
                    // and the flag reset. Any other close reconnects.
                    if (isDisconnectWanted) {
                        isDisconnectWanted = false
                    }else {
                        connectSignalR()
                    }
                }

                // ListOfSewerDrainOnWorkPlan (typ sewerdrain) prida z nove tripy na projeti
                val functionArgType = object : TypeReference<List<SewerDrainOnWorkPlan>>() {}.type
                // The first String argument is not used. Only the list is posted on the EventBus,
                // and the TypeReference keeps the List element type that a plain class literal
                // would lose.
                hubConnection?.on("OnSewerDrainsAddedToWorkPlan", { servingId: String, addedSewerDrains: List<SewerDrainOnWorkPlan> ->
                    EventBus.getDefault().post(EventBus_SignalRAddedSewerDrains(addedSewerDrains))
                }, String::class.java, functionArgType)
                if (isConnectWanted) connectSignalR()
            }
        })
    }

    fun connectSignalR() {
        isConnectWanted = true
        // a stop that closed nothing (a second stop, or one while disconnected) is not waiting for its close
        isDisconnectWanted = false
        if(hubConnection == null) return

        try {
            // blockingAwait holds the calling thread until start succeeds or throws.
            hubConnection?.start()?.blockingAwait()
        } catch (ex: Exception) {
            // After 5000 ms the hub is rebuilt by initSignalR with fresh tokens, replacing
            // hubConnection, and connects if still wanted.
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
        if(hubConnection == null) return
        isDisconnectWanted = true
        hubConnection?.stop()
    }

    private fun getSignalRUrl(context: Context): String {
        var url = ModuleRepository.getModuleUrl(context, Module.ModuleIdEnum.SewerDrains)
        // A slash is added only when missing, so "base" and "base/" both become
        // "base/signalr/v4/sewerDrainOnWorkPlanHub".
        if (url != null && !url.endsWith("/")) {
            url += "/"
        }
        url += "signalr/v4/sewerDrainOnWorkPlanHub"
        return url!!
    }
}
