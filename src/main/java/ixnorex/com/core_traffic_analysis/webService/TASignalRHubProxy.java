package ixnorex.com.core_traffic_analysis.webService;

import android.util.Log;

import java.util.ArrayList;

import microsoft.aspnet.signalr.client.hubs.SubscriptionHandler1;

import org.apache.commons.lang3.StringUtils;

import ixnorex.com.core.webService.HubProxyBase;

/**
 * Receives position pushes from PositionSenderHub and keeps the hub's vehicle list in step across
 * connects.
 */
public class TASignalRHubProxy extends HubProxyBase {

    @Override
    protected String getHubName() {
        return "PositionSenderHub";
    }

    @Override
    protected void registerCallback() { //SendData

        hubProxy.on("SendData",
                new SubscriptionHandler1<String>() {
                    @Override
                    public void run(final String data) {
                        Log.e("TASignalRHubProxy", "Data received " + data);
                        if (iSignalRDataListener != null) {
                            // The payload goes to the listener unchanged. With no listener set, it
                            // is only logged.
                            iSignalRDataListener.onData(data.toString());
                        }

                    }
                }, String.class);
    }

    private ArrayList<Integer> lastRegisteredVehicles;


    public void registerVehicles(ArrayList<Integer> vehicles) {
        // Saved before the null check, so passing null also clears what onConnected will
        // re-register.
        lastRegisteredVehicles = vehicles;
        if (vehicles == null) return;
        // A connection is only started when there is something to register. An empty list on a
        // live connection still invokes with "".
        // start() blocks until the connection is up, so it runs off the caller's (UI) thread, and
        // onConnected then sends the list.
        if (!signalR.isConnected()) {
            if (vehicles.size() > 0)
                new Thread(signalR::start).start();
        }
        else if (hubProxy != null) {
            // Example: [12, 7] is sent as "12,7".
            String ids = StringUtils.join(vehicles, ",");
            hubProxy.invoke("RegisterVehicles", ids);
            Log.e(getHubName(), "RegisterVehicles " + ids);
        }
    }

    @Override
    public void onConnected() {
        // Re-sends the last list every time the connection comes up.
        registerVehicles(lastRegisteredVehicles);
    }
}
