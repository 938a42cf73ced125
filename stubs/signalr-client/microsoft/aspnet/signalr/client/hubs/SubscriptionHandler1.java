// Stand-in for the not-served old ASP.NET SignalR Java client, handing on to com.github.signalr4j:signalr4j (same classic protocol).
package microsoft.aspnet.signalr.client.hubs;

/**
 * Handles a hub message with one argument; it is a signalr4j handler, so signalr4j runs it as it is.
 */
public interface SubscriptionHandler1<E1> extends com.github.signalr4j.client.hubs.SubscriptionHandler1<E1> {
}
