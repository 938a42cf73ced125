// Stand-in for the not-served old ASP.NET SignalR Java client, handing on to com.github.signalr4j:signalr4j (same classic protocol).
package microsoft.aspnet.signalr.client.hubs;

import microsoft.aspnet.signalr.client.SignalRFuture;

/**
 * One hub of a connection: subscribes to the hub's messages and invokes its methods.
 */
public class HubProxy {

    private final com.github.signalr4j.client.hubs.HubProxy hubProxy;

    HubProxy(com.github.signalr4j.client.hubs.HubProxy hubProxy) {
        this.hubProxy = hubProxy;
    }

    /**
     * Runs the handler on each message of that name; its argument is read from JSON with Gson as type1.
     */
    public <E1> void on(String eventName, SubscriptionHandler1<E1> handler, Class<E1> type1) {
        hubProxy.on(eventName, handler, type1);
    }

    /**
     * Invokes the hub method with the arguments (sent as JSON).
     */
    public SignalRFuture<Void> invoke(String method, Object... args) {
        return new SignalRFuture<>(hubProxy.invoke(method, args));
    }
}
