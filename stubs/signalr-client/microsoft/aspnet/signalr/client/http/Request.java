// Stand-in for the not-served old ASP.NET SignalR Java client, handing on to com.github.signalr4j:signalr4j (same classic protocol).
package microsoft.aspnet.signalr.client.http;

/**
 * A request the connection is about to send, handed to Credentials.prepareRequest.
 */
public class Request {

    private final com.github.signalr4j.client.http.Request request;

    public Request(com.github.signalr4j.client.http.Request request) {
        this.request = request;
    }
}
