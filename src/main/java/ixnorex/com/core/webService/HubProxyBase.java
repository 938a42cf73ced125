/*
 * Base for one SignalR hub proxy managed by a SignalR connection owner. SignalR.addHubProxy links
 * the two through setSignalR. Each time a connection is built, createHubProxy and then
 * registerCallback run before it starts. onConnected runs once the start succeeds. Subclasses
 * supply the hub name and register their handlers, and incoming data can be handed on through the
 * ISignalRDataListener.
 */
package ixnorex.com.core.webService;

import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;

import ixnorex.com.core.interfaces.ISignalRDataListener;

public abstract class HubProxyBase {

    protected SignalR signalR;

    /**
     * Null until createHubProxy runs, and replaced with a new proxy on every new connection.
     */
    protected HubProxy hubProxy;
    protected ISignalRDataListener iSignalRDataListener;

    public void setOnDataListener(ISignalRDataListener listener) {
        iSignalRDataListener = listener;
    }

    public void setSignalR(SignalR signalR) {
        this.signalR = signalR;
    }

    public abstract void onConnected();

    protected abstract String getHubName();

    /**
     * Binds this hub by name to the given connection and keeps the result for registerCallback and
     * later calls.
     */
    protected HubProxy createHubProxy(HubConnection hubConnection) {

        hubProxy = hubConnection.createHubProxy(getHubName());

        return hubProxy;
    }

    public HubProxy getHubProxy() {
        return hubProxy;
    }

    protected abstract void registerCallback();
}
