/*
 * Merges fixes from the GPS and network providers into one best location and passes each received
 * fix to a BestLocationListener. startLocationUpdatesWithListener first calls stopLocationUpdates,
 * reports the best known fix at once, then registers one LocationListener per enabled provider and
 * arms its timeout. Location callbacks and timeout runnables both run on the main looper, so they
 * share the location and listener fields on one thread. Each fix re-arms its provider's timeout.
 * stopLocationUpdates unregisters everything and drops the listener, but keeps the merged location
 * for a later start.
 */
package ixnorex.com.core.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Listens to the GPS and the network providers and keeps the better of their fixes. A provider
 * that sends nothing for its timeout reports onLocationUpdateTimeoutExceeded (again after each
 * further timeout).
 */
public class BestLocationProvider {

    /**
     * getType maps the network provider to CELL and any other provider to UNKNOWN.
     */
    public enum LocationType {GPS, CELL, UNKNOWN}

    /**
     * A fix this much newer than the current one replaces it even when it is less accurate.
     */
    private static final long SIGNIFICANTLY_NEWER_MS = 2 * 60 * 1000;

    private final LocationManager locationManager;
    private final boolean useGps;
    private final boolean useNetwork;
    private final long gpsTimeout;
    private final long networkTimeout;
    private final long minTime;
    private final float minDistance;
    /**
     * Bound to the main looper, the same one location updates are delivered on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BestLocationListener listener;
    /**
     * The best of all fixes received so far, chosen by better.
     */
    private Location location;
    private LocationListener gpsListener;
    private LocationListener networkListener;
    private Runnable gpsTimeoutRunnable;
    private Runnable networkTimeoutRunnable;

    public BestLocationProvider(Context context, boolean useGps, boolean useNetwork, long gpsTimeout,
                                long networkTimeout, long minTime, float minDistance) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.useGps = useGps;
        this.useNetwork = useNetwork;
        this.gpsTimeout = gpsTimeout;
        this.networkTimeout = networkTimeout;
        this.minTime = minTime;
        this.minDistance = minDistance;
    }

    public void startLocationUpdatesWithListener(BestLocationListener listener) {
        // Removes earlier registrations and pending timeouts, so a second start does not leave
        // duplicate listeners.
        stopLocationUpdates();
        this.listener = listener;

        Location last = getLocation();
        if (last != null) {
            // The known fix is reported with false as the third argument; fixes received later
            // carry true.
            listener.onLocationUpdate(last, getType(last.getProvider()), false);
        }

        if (useGps) {
            // The runnable is created before the request so that the provider's listener can
            // re-arm it on each fix.
            gpsTimeoutRunnable = timeoutRunnable(LocationType.GPS, gpsTimeout);
            gpsListener = requestUpdates(LocationManager.GPS_PROVIDER, gpsTimeoutRunnable, gpsTimeout);
        }
        if (useNetwork) {
            networkTimeoutRunnable = timeoutRunnable(LocationType.CELL, networkTimeout);
            networkListener = requestUpdates(LocationManager.NETWORK_PROVIDER, networkTimeoutRunnable, networkTimeout);
        }
    }

    public void stopLocationUpdates() {
        if (gpsListener != null) locationManager.removeUpdates(gpsListener);
        if (networkListener != null) locationManager.removeUpdates(networkListener);
        if (gpsTimeoutRunnable != null) handler.removeCallbacks(gpsTimeoutRunnable);
        if (networkTimeoutRunnable != null) handler.removeCallbacks(networkTimeoutRunnable);
        gpsListener = null;
        networkListener = null;
        // With the listener null, any timeout runnable that still runs returns without reposting
        // itself.
        listener = null;
    }

    /**
     * The best fix known: the last one received or the providers' last known ones; null without
     * permission or any fix.
     */
    public Location getLocation() {
        Location best = location;
        try {
            // Last known fixes are merged with the received one by the same rules as new fixes.
            if (useGps) best = better(best, locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
            if (useNetwork) best = better(best, locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
        } catch (SecurityException | IllegalArgumentException e) {
            // no permission or no such provider: only the received fix counts
        }
        return best;
    }

    private LocationListener requestUpdates(String provider, Runnable timeout, long timeoutMs) {
        LocationListener providerListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location newLocation) {
                // Each fix pushes the timeout back: with a 30 s timeout, a fix 10 s after start
                // moves the timeout to 40 s after start.
                handler.removeCallbacks(timeout);
                handler.postDelayed(timeout, timeoutMs);
                location = better(location, newLocation);
                // The listener gets the new fix itself, not the merged best one.
                if (listener != null) listener.onLocationUpdate(newLocation, getType(provider), true);
            }

            @Override
            public void onStatusChanged(String p, int status, Bundle extras) {
                if (listener != null) listener.onStatusChanged(p, status, extras);
            }

            @Override
            public void onProviderEnabled(String p) {
                if (listener != null) listener.onProviderEnabled(p);
            }

            @Override
            public void onProviderDisabled(String p) {
                if (listener != null) listener.onProviderDisabled(p);
            }
        };
        try {
            locationManager.requestLocationUpdates(provider, minTime, minDistance, providerListener, Looper.getMainLooper());
            // The timeout is armed only after the request succeeded.
            handler.postDelayed(timeout, timeoutMs);
        } catch (SecurityException | IllegalArgumentException e) {
            // Without permission or with an unknown provider, nothing is registered and no timeout
            // is armed; stopLocationUpdates then has no listener to remove for that provider.
            return null;
        }
        return providerListener;
    }

    private Runnable timeoutRunnable(LocationType type, long timeoutMs) {
        return new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                listener.onLocationUpdateTimeoutExceeded(type);
                // Reposting itself makes the callback repeat every timeoutMs until a fix arrives
                // or updates stop.
                handler.postDelayed(this, timeoutMs);
            }
        };
    }

    private static LocationType getType(String provider) {
        if (LocationManager.GPS_PROVIDER.equals(provider)) return LocationType.GPS;
        if (LocationManager.NETWORK_PROVIDER.equals(provider)) return LocationType.CELL;
        return LocationType.UNKNOWN;
    }

    /**
     * The newer fix when it is significantly newer, else the more accurate one.
     */
    private static Location better(Location current, Location candidate) {
        if (candidate == null) return current;
        if (current == null) return candidate;
        // Fix times are in milliseconds.
        long timeDelta = candidate.getTime() - current.getTime();
        if (timeDelta > SIGNIFICANTLY_NEWER_MS) return candidate;
        if (timeDelta < -SIGNIFICANTLY_NEWER_MS) return current;
        if (candidate.getAccuracy() < current.getAccuracy()) return candidate;
        // Example: a candidate one minute newer with 50 m accuracy loses to a 5 m current fix,
        // wins with 5 m (equal accuracy, newer), and wins at three minutes newer whatever its
        // accuracy.
        return timeDelta > 0 && candidate.getAccuracy() == current.getAccuracy() ? candidate : current;
    }
}
