// Stand-in for the not-served old ASP.NET SignalR Java client, handing on to com.github.signalr4j:signalr4j (same classic protocol).
package microsoft.aspnet.signalr.client.transport;

import com.github.signalr4j.client.Logger;

/**
 * The server-sent events transport: signalr4j's, over the platform's HTTP connection.
 */
public class ServerSentEventsTransport extends com.github.signalr4j.client.transport.ServerSentEventsTransport {

    public ServerSentEventsTransport(Logger logger) {
        super(logger);
    }
}
