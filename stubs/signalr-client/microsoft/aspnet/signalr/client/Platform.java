// Stand-in for the not-served old ASP.NET SignalR Java client, handing on to com.github.signalr4j:signalr4j (same classic protocol).
package microsoft.aspnet.signalr.client;

import com.github.signalr4j.client.PlatformComponent;

/**
 * Chooses the platform component (HTTP connection, user agent) of all later connections.
 */
public class Platform {

    public static void loadPlatformComponent(PlatformComponent platformComponent) {
        com.github.signalr4j.client.Platform.loadPlatformComponent(platformComponent);
    }
}
