/*
 * Manages one SignalR hub connection for a set of hub proxies registered up front. Any close not
 * requested through disconnect triggers a retry after five seconds. start builds a fresh
 * HubConnection when none is live, creates each proxy on it and registers their callbacks. It then
 * blocks until the server-sent-events transport has started, and onConnected marks the connection
 * live and notifies every proxy. Subclasses choose the URL and whether logging is enabled.
 */
package ixnorex.com.core.webService;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;

import microsoft.aspnet.signalr.client.Action;
import microsoft.aspnet.signalr.client.ConnectionState;
import microsoft.aspnet.signalr.client.Credentials;
import microsoft.aspnet.signalr.client.Platform;
import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.http.Request;
import microsoft.aspnet.signalr.client.http.android.AndroidPlatformComponent;
import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.transport.ServerSentEventsTransport;

import ixnorex.com.core.helpers.Storage.StorageHelper;

public abstract class SignalR {

    protected Context context;
    private HubConnection mHubConnection;
    private Credentials credentials;
    /**
     * Proxies added after a connection is built are attached only when start next builds a new
     * one.
     */
    private List<HubProxyBase> hubProxies = new ArrayList<>();
    /**
     * Set true only in onConnected, false in disconnect and the closed handler; start does nothing
     * while it is true.
     */
    private boolean isConnected;
    /**
     * Tells the closed handler whether the close was requested, so no reconnect is scheduled for
     * it.
     */
    private boolean disconnectExpected;
    /**
     * Serialises start, which is entered both by callers and by the reconnect timer thread.
     */
    private Object lock = new Object();

    public SignalR(Context ctx) {
        this.context = ctx;
    }

    protected String getSignalRUrl() {

        return StorageHelper.getBaseUrlWithSlashEnding(context)  + "signal_r";
    }

    public void addHubProxy(HubProxyBase hubProxy) {
        this.hubProxies.add(hubProxy);
        hubProxy.setSignalR(this);
    }

    public void disconnect() {

        log("disconnect");

        if (mHubConnection != null) {
            // Set before disconnecting so that when the closed handler runs it treats this close
            // as requested.
            disconnectExpected = true;
            mHubConnection.disconnect();
            isConnected = false;
        }

    }

    public void start() {

        synchronized (lock) {
            log("start");

            // A new start withdraws any earlier disconnect request, so later unexpected closes
            // reconnect again.
            disconnectExpected = false;

            if (!isConnected) {

                // A connection still connected, connecting or reconnecting is left alone, so a
                // second one is never opened beside it.
                if (mHubConnection != null &&
                        (mHubConnection.getState() == ConnectionState.Connected ||
                                mHubConnection.getState() == ConnectionState.Connecting ||
                                mHubConnection.getState() == ConnectionState.Reconnecting)
                ) {

                    log("mHubConnection state = " + mHubConnection.getState() + mHubConnection.getUrl().toString());
                    log("isConnected so doing nothing");

                } else {

                    Platform.loadPlatformComponent(new AndroidPlatformComponent());

                    credentials = getCredentials();

                    // Connect to the server
                    mHubConnection = new HubConnection(getSignalRUrl());

                    mHubConnection.setCredentials(credentials);

                    // Runs on every close: it clears the flag, then either consumes the
                    // expected-disconnect flag or schedules start again after 5000 ms.
                    mHubConnection.closed(() -> {
                        isConnected = false;
                        log("mHubConnection.closed");
                        mHubConnection.disconnect();
                        log("closed " + getSignalRUrl());

                        if (disconnectExpected) {
                            disconnectExpected = false;
                            log("disconnectExpected");
                        } else {
                            log("reconnectInTimer planned in 5 seconds ");
                            runReconnectTimer();
                        }

                    });

                    // Create the hub proxy
                    log("CreatingHubProxies");

                    // Proxies are created and their callbacks registered before the connection
                    // starts, so they exist when it opens.
                    for (HubProxyBase item : hubProxies) {
                        item.createHubProxy(mHubConnection);
                        item.registerCallback();
                    }

                    try {
                        log("getting future");
                        SignalRFuture<Void> signalRFuture = getSignalRFuture();
                        // Blocks the calling thread until starting succeeds or fails; a failure is
                        // only logged and leaves isConnected false.
                        signalRFuture.get();

                    } catch (InterruptedException | ExecutionException e) {
                        e.printStackTrace();
                        log("signalRFuture.get() error " + getSignalRUrl() + " " + e.getMessage());
                    }
                }
            } else {
                log("isConnected so doing nothing");
            }
        }
    }

    private void runReconnectTimer() {

        // Non-daemon timer; the task cancels it so its thread ends after the single run.
        Timer timer = new Timer(false);

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                log("timer is up");
                log("isConnected = " + isConnected);
                // Both flags are rechecked when the timer fires, so a connect or disconnect during
                // the wait skips the restart.
                if (!isConnected && !disconnectExpected){
                    log("running start ");

                    start();
                }
            }
        }, 5000); // delay in msec.
    }

    /**
     * Credentials whose prepareRequest adds nothing to outgoing requests.
     */
    private Credentials getCredentials() {
        return new Credentials() {
            @Override
            public void prepareRequest(Request request) {

            }
        };
    }

    public boolean isConnected() {
        return isConnected;
    }

    /**
     * Called from the start future's done action once the transport is up; notifies proxies in the
     * order they were added.
     */
    private void onConnected() {

        isConnected = true;

        log("Connected " + getSignalRUrl());

        for (HubProxyBase item : hubProxies) {
            item.onConnected();
        }

    }

    /**
     * Reapplies the stored credentials, starts over server-sent events and attaches onConnected as
     * the completion action.
     */
    private SignalRFuture<Void> getSignalRFuture() {
        // Reset the credentials
        mHubConnection.setCredentials(credentials);

        // Start the client and open the connection
        ServerSentEventsTransport sseTransport = new ServerSentEventsTransport(mHubConnection.getLogger());

        return mHubConnection.start(sseTransport).done(new Action<Void>() {
            @Override
            public void run(Void value) throws Exception {
                onConnected();
            }
        });
    }

    /**
     * Default false; subclasses override it to turn logging on.
     */
    protected boolean isConnectingToWebApp() {
        return false;
    }

    /**
     * Writes only when isConnectingToWebApp returns true, so the base class and SignalROfService
     * log nothing.
     */
    private void log(String text) {

        if (isConnectingToWebApp()){
            Log.e(isConnectingToWebApp() ? "SignalR_WEB" : "SignalR_SER", text);
        }
    }

}
