/*
 * SignalR connection for the web application, at the stored base URL itself (with a trailing
 * slash) and with logging enabled through isConnectingToWebApp.
 */
package ixnorex.com.core.webService;

import android.content.Context;

import ixnorex.com.core.helpers.Storage.StorageHelper;

public class SignalROfWebApplication extends SignalR {

    public SignalROfWebApplication(Context ctx) {
        super(ctx);
    }

    @Override
    protected String getSignalRUrl() {
        return StorageHelper.getBaseUrlWithSlashEnding(context);
    }

    @Override
    protected boolean isConnectingToWebApp() {
        return true;
    }
}
