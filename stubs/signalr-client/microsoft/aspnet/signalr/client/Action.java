// Stand-in for the not-served old ASP.NET SignalR Java client, handing on to com.github.signalr4j:signalr4j (same classic protocol).
package microsoft.aspnet.signalr.client;

/**
 * A callback with one value; it is a signalr4j action, so signalr4j runs it as it is.
 */
public interface Action<E> extends com.github.signalr4j.client.Action<E> {
}
