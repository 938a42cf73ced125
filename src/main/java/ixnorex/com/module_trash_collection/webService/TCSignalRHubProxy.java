package ixnorex.com.module_trash_collection.webService;

import android.util.Log;

import java.util.ArrayList;

import microsoft.aspnet.signalr.client.hubs.SubscriptionHandler1;

import org.apache.commons.lang3.StringUtils;

import ixnorex.com.core.webService.HubProxyBase;

public class TCSignalRHubProxy extends HubProxyBase {

    private ArrayList<Integer> lastRegisteredCollections;

    @Override
    protected String getHubName() {
        return "CollectionHub";
    }

    @Override
    protected void registerCallback() {

        hubProxy.on("SendData",
                    new SubscriptionHandler1<String>() {
                        @Override
                        public void run(String param) {
                            // Passes the raw string through; parsing is left to the listener.
                            if (iSignalRDataListener != null) {
                                iSignalRDataListener.onData(param.toString());
                            }
                        }
                    },
                    String.class);
    }

    /**
     * Register collection which should be notified in some changes of containers
     */
    public void registerCollections(ArrayList<Integer> collectionIds) {
        // Stored first so onConnected replays the latest list, including an empty one.
        lastRegisteredCollections = collectionIds;
        if (collectionIds == null) { return; }

        // An empty list does not start the connection, but it is still joined to "" and sent as
        // RegisterCollections.
        // start() blocks until the connection is up, so it runs off the caller's (UI) thread, and
        // onConnected then sends the list.
        if (!signalR.isConnected() && collectionIds.size() > 0) {
            new Thread(signalR::start).start();
            return;
        }

        String ids = StringUtils.join(collectionIds, ",");
        hubProxy.invoke("RegisterCollections",
                        ids);
        Log.e(getHubName(),
              "RegisterCollections " + ids);
    }

    @Override
    public void onConnected() {
        // Sends the last list again after each connect.
        registerCollections(lastRegisteredCollections);
    }
}
