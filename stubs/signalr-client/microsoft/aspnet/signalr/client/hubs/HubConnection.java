// Stand-in for the not-served old ASP.NET SignalR Java client, handing on to com.github.signalr4j:signalr4j (same classic protocol).
package microsoft.aspnet.signalr.client.hubs;

import com.github.signalr4j.client.Logger;
import com.github.signalr4j.client.transport.ClientTransport;

import microsoft.aspnet.signalr.client.ConnectionState;
import microsoft.aspnet.signalr.client.Credentials;
import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.http.Request;

/**
 * A hub connection to a SignalR endpoint at url + "/signalr" (negotiate, connect, send... below it).
 */
public class HubConnection {

    private final com.github.signalr4j.client.hubs.HubConnection connection;

    public HubConnection(String url) {
        connection = new com.github.signalr4j.client.hubs.HubConnection(url);
    }

    /**
     * Creates the proxy of a hub; must be called before start.
     */
    public HubProxy createHubProxy(String hubName) {
        return new HubProxy(connection.createHubProxy(hubName));
    }

    public void closed(Runnable handler) {
        connection.closed(handler);
    }

    public SignalRFuture<Void> start(ClientTransport transport) {
        return new SignalRFuture<>(connection.start(transport));
    }

    public void setCredentials(Credentials credentials) {
        connection.setCredentials(request -> credentials.prepareRequest(new Request(request)));
    }

    public ConnectionState getState() {
        return ConnectionState.valueOf(connection.getState().name());
    }

    public String getUrl() {
        return connection.getUrl();
    }

    public Logger getLogger() {
        return connection.getLogger();
    }

    public void disconnect() {
        connection.disconnect();
    }
}
