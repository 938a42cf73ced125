/*
 * Listens for the "CollectionChanged" hub event, turns each JSON payload into CollectionData and
 * passes it to a single listener. registerCollections tells the hub which collection ids to watch.
 * If the connection is down, it starts the connection on a new thread and returns. onConnected
 * then resends the stored list. Payloads that arrive while no listener is set are dropped.
 */
package ixnorex.com.module_trash_collection.webService;

import android.util.Log;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

import ixnorex.com.core.helpers.Json;
import ixnorex.com.core.interfaces.ISignalRDataListener;
import ixnorex.com.core.webService.HubProxyBase;
import ixnorex.com.module_trash_collection.models.CollectionData;

public class L11ApplicationChangesHubProxy extends HubProxyBase {

    private ISignalRDataListener<CollectionData> iCollectionChangedListener;
    private ArrayList<Integer>                   lastRegisteredCollections;

    public void setOnCollectionChangedDataListener(ISignalRDataListener<CollectionData> listener) {
        // Only one listener is held; a later call replaces the earlier one.
        iCollectionChangedListener = listener;
    }

    @Override
    protected String getHubName() {
        return "L11Hub";
    }

    @Override
    protected void registerCallback() {
        hubProxy.on("CollectionChanged",
                    (param) -> {
                        Log.e("L11-CollectionChanged", param);
                        if (iCollectionChangedListener != null) {
                            CollectionData collectionData = Json.DeserializeJson(param, CollectionData.class);
                            // This runs on the deserialized object before the listener receives
                            // it.
                            collectionData.setContainersParentCollectionPlace();
                            iCollectionChangedListener.onData(collectionData);
                        }

                    },
                    String.class);
    }

    public void registerCollections(ArrayList<Integer> collectionIds) {
        // The list is stored before the empty check. A null or empty list therefore replaces the
        // earlier one, and a later reconnect sends nothing.
        lastRegisteredCollections = collectionIds;
        if (collectionIds == null || collectionIds.size() == 0) { return; }

        // start() blocks until the connection is up, so it runs off the caller's (UI) thread, and
        // onConnected then sends the list.
        if (!signalR.isConnected()) {
            new Thread(signalR::start).start();
            return;
        }

        // Ids are sent as one comma-separated string, so [4, 7] becomes "4,7".
        String ids = StringUtils.join(collectionIds, ",");
        hubProxy.invoke("RegisterCollections",
                        ids);
        Log.e(getHubName(),
              "RegisterCollections " + ids);
    }

    @Override
    public void onConnected() {
        // Reuses the stored list; when it is null or empty, nothing is sent.
        registerCollections(lastRegisteredCollections);
    }
}
