/*
 * Bound Android service that owns a BestLocationProvider and rebroadcasts its callbacks as
 * EventBus events. Location updates become LocationChangedEvent, and provider on/off changes
 * become LocationEnabledEvent or LocationDisabledEvent. On enable, the current fix is also posted
 * when one exists. onCreate builds the listener and provider, then starts updates. onDestroy posts
 * a null location, stops updates and finally notifies the registered IDestroyListener. Clients
 * reach the instance through MyBinder to call getLocation or set that listener.
 */
package ixnorex.com.core.services;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import org.greenrobot.eventbus.EventBus;

import ixnorex.com.core.eventBusEvents.LocationChangedEvent;
import ixnorex.com.core.eventBusEvents.LocationDisabledEvent;
import ixnorex.com.core.eventBusEvents.LocationEnabledEvent;
import ixnorex.com.core.gps.BestLocationListener;
import ixnorex.com.core.gps.BestLocationProvider;
import ixnorex.com.core.interfaces.IDestroyListener;

public class LocationService extends Service {

    private static final String TAG = "LocationService";
    private IDestroyListener onDestroyListener;
    /**
     * One binder for the whole service lifetime, returned to every client that binds.
     */
    private final IBinder mBinder = new MyBinder();
    private BestLocationListener mBestLocationListener;
    private BestLocationProvider mBestLocationProvider;

    /**
     * Lets a bound client get this service instance directly, since client and service run in the
     * same process.
     */
    public class MyBinder extends Binder {
        public LocationService getService() {
            return LocationService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed, which reruns
     * onCreate and restarts updates.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "onStartCommand");
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }

    /**
     * initLocation runs first so the provider exists; the null check guards the start call if none
     * was created.
     */
    @Override
    public void onCreate() {

        Log.e(TAG, "onCreate");
        initLocation();

        if (mBestLocationProvider != null) {
            mBestLocationProvider.startLocationUpdatesWithListener(mBestLocationListener);
        }
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy");
        super.onDestroy();
        // A null location tells subscribers no fix is available any more; it is posted before
        // updates stop.
        LocationChangedEvent locationChangedEvent = new LocationChangedEvent(null);
        EventBus.getDefault().post(locationChangedEvent);


        // The provider is nulled after stopping, so getLocation returns null from then on.
        if (mBestLocationProvider != null) {
            mBestLocationProvider.stopLocationUpdates();
            mBestLocationProvider = null;
        }

        if(onDestroyListener != null) {
            onDestroyListener.onDestroy();
        }
    }

    /**
     * Creates the listener and provider together on the first call; any later call finds the
     * listener set and does nothing.
     */
    private void initLocation() {

        if (mBestLocationListener == null) {
            mBestLocationListener = new BestLocationListener() {
                @Override
                public void onLocationUpdateTimeoutExceeded(BestLocationProvider.LocationType locationType) {
                }

                // Every update is forwarded unchanged; the type and freshness flags are not passed
                // on.
                @Override
                public void onLocationUpdate(Location location, BestLocationProvider.LocationType type, boolean isFresh) {

                    Log.e(TAG, "onLocationUpdate: " + location);
                    LocationChangedEvent locationChangedEvent = new LocationChangedEvent(location);
                    EventBus.getDefault().post(locationChangedEvent);

                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {

                }

                @Override
                public void onProviderEnabled(String provider) {

                    Log.e(TAG, "onProviderEnabled: " + provider);
                    LocationEnabledEvent locationEnabledEvent = new LocationEnabledEvent();
                    EventBus.getDefault().post(locationEnabledEvent);

                    // After the enabled event, pushes the last known fix straight away; with no
                    // permission or no provider it gets null and posts nothing.
                    Location loc = getLocation();

                    if(loc != null) {
                        LocationChangedEvent locationChangedEvent = new LocationChangedEvent(loc);
                        EventBus.getDefault().post(locationChangedEvent);
                    }
                }

                @Override
                public void onProviderDisabled(String provider) {

                    Log.e(TAG, "onProviderDisabled: " + provider);
                    LocationDisabledEvent locationDisabledEvent = new LocationDisabledEvent();
                    EventBus.getDefault().post(locationDisabledEvent);
                }
            };

            if (mBestLocationProvider == null) {
                mBestLocationProvider = new BestLocationProvider(this, true, true, 1000, 1000, 2, 0.0f);
            }

        }
    }

    /**
     * Returns null unless fine or coarse location permission is granted and the provider exists;
     * otherwise gives the provider's current location.
     */
    public Location getLocation() {
        if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED)
                && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED)) {
            return null;
        }
        if (mBestLocationProvider == null)
            return null;

        return mBestLocationProvider.getLocation();
    }

    /**
     * The listener is called at the end of onDestroy, after updates have stopped.
     */
    public void setOnDestroyListener(IDestroyListener onDestroyListener) {
        this.onDestroyListener = onDestroyListener;
    }
}
