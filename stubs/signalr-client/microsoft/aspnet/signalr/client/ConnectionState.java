// Stand-in for the not-served old ASP.NET SignalR Java client, handing on to com.github.signalr4j:signalr4j (same classic protocol).
package microsoft.aspnet.signalr.client;

/**
 * The state of a connection, named as signalr4j names it.
 */
public enum ConnectionState {
    Connecting, Connected, Reconnecting, Disconnected
}
