/*
 * Drives repeated starts of SyncService through one-shot alarms. When an alarm fires, onReceive
 * checks whether SyncService is among the running services. If it is, the receiver re-arms itself
 * for a minute later; otherwise it enqueues SyncService work under job id 1. Every scheduling call
 * builds an equal PendingIntent with request code 0, so a new alarm replaces a pending one instead
 * of adding another.
 */
package ixnorex.com.module_defects.services;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.JobIntentService;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("SyncService", "Alarm received");
        boolean isRunning = isMyServiceRunning(context, SyncService.class);
        Log.e("SyncService", "isMyServiceRunning = " + isRunning);
        if (isRunning) {
            // 60000 ms is one minute; retrying then avoids enqueueing a second run while one is
            // still active.
            scheduleRun(context, 60000);
            Log.e("SyncService", "scheduled for next start");
        } else {
            Log.e("SyncService", "starting service");
            // The same job id 1 is used by DefectBroadcastConnectionReceiver, and JobIntentService
            // expects one id per service class.
            JobIntentService.enqueueWork(context, SyncService.class, 1, new Intent());
        }
    }

    private boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // On newer Android releases getRunningServices reports only the caller's own services,
        // which still covers SyncService here.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Compares fully qualified class names, so a same-named class in another package does
            // not match.
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    public static void scheduleNextRun(Context context) {
        // A one-second delay.
        scheduleRun(context, 1000);
    }

    public static void scheduleImmediateRun(Context context) {
        // A 100 ms delay, effectively as soon as the alarm service can deliver it.
        scheduleRun(context, 100);
    }

    /**
     * The delay is added to wall-clock time. RTC does not wake the device, so an alarm that falls
     * due while the device sleeps is delivered at the next wake-up.
     */
    public static void scheduleRun(Context context, int millisInFuture) {
        Log.e("SyncService", "scheduleNextRun - scheduleImmediateRun");

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent i = new Intent(context, AlarmReceiver.class);
        // FLAG_IMMUTABLE is required when targeting newer Android releases. FLAG_UPDATE_CURRENT
        // reuses the existing PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.set(
                AlarmManager.RTC,
                System.currentTimeMillis() + millisInFuture,
                pendingIntent);
    }

}
