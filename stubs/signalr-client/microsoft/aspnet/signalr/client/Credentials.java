// Stand-in for the not-served old ASP.NET SignalR Java client, handing on to com.github.signalr4j:signalr4j (same classic protocol).
package microsoft.aspnet.signalr.client;

import microsoft.aspnet.signalr.client.http.Request;

/**
 * Prepares each request the connection sends (signalr4j calls it for negotiate, connect, send...).
 */
public interface Credentials {
    void prepareRequest(Request request);
}
