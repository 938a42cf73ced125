/*
 * Abstract callback set for location clients: updates tagged with a
 * BestLocationProvider.LocationType and a final flag, a per-type timeout notice, and provider
 * enable, disable and status events.
 */
package ixnorex.com.core.gps;

import android.location.Location;
import android.os.Bundle;

public abstract class BestLocationListener {
    public abstract void onLocationUpdate(Location location, BestLocationProvider.LocationType type,boolean isFinal);
    public abstract void onLocationUpdateTimeoutExceeded(BestLocationProvider.LocationType type);
    public abstract void onProviderDisabled(String provider);

    public abstract void onProviderEnabled(String provider);

    public abstract void onStatusChanged(String provider, int status, Bundle extras);

}
