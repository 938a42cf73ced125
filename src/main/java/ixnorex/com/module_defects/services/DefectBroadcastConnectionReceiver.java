/*
 * Enqueues a SyncService run when its broadcast arrives while the device has a connected active
 * network. It uses the same job id 1 as AlarmReceiver.
 */
package ixnorex.com.module_defects.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import androidx.core.app.JobIntentService;

public class DefectBroadcastConnectionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("receiver", "DefectBroadcastConnectionReceiver onReceive");
        if (isOnline(context)) {
            JobIntentService.enqueueWork(context, SyncService.class, 1, new Intent());
        }
    }

    public boolean isOnline(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, so the null check
        // has to come before isConnected.
        return netInfo != null && netInfo.isConnected();
    }

    private boolean isConnectedViaWifi(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
    }

}
