/*
 * SignalR connection for the service endpoint, at the stored base URL with signal_r appended after
 * its trailing slash.
 */
package ixnorex.com.core.webService;

import android.content.Context;

import ixnorex.com.core.helpers.Storage.StorageHelper;

public class SignalROfService extends SignalR {

    public SignalROfService(Context ctx) {
        super(ctx);
    }

    @Override
    protected String getSignalRUrl() {
        return StorageHelper.getBaseUrlWithSlashEnding(context)  + "signal_r";
    }
}
