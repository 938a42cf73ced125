// Stand-in for the not-served old ASP.NET SignalR Java client, handing on to com.github.signalr4j:signalr4j (same classic protocol).
package microsoft.aspnet.signalr.client;

import java.util.concurrent.ExecutionException;

/**
 * The result of an operation of a connection (start, invoke), kept by a signalr4j future.
 */
public class SignalRFuture<V> {

    private final com.github.signalr4j.client.SignalRFuture<V> future;

    public SignalRFuture(com.github.signalr4j.client.SignalRFuture<V> future) {
        this.future = future;
    }

    /**
     * Waits for the result; a failed operation throws ExecutionException.
     */
    public V get() throws InterruptedException, ExecutionException {
        return future.get();
    }

    /**
     * Runs the action with the result once it is there (at once if it already is).
     */
    public SignalRFuture<V> done(Action<V> action) {
        future.done(action);
        return this;
    }
}
