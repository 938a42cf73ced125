package ixnorex.com.testsupport;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The host's geocoding service (Robolectric's own shadow leaves out the lookup inside a box, which
 * then waits for a service that is not there): finds the addresses a test gives it whose first
 * line contains the name and which lie inside the box. Use with @Config(shadows = HostGeocoder.class).
 */
@Implements(Geocoder.class)
public class HostGeocoder {

    public static final List<Address> ADDRESSES = new CopyOnWriteArrayList<>();

    @Implementation
    protected void getFromLocationName(String name, int maxResults, double lowerLeftLatitude, double lowerLeftLongitude,
                                       double upperRightLatitude, double upperRightLongitude, Geocoder.GeocodeListener listener) {
        List<Address> found = new ArrayList<>();
        for (Address a : ADDRESSES) {
            if (found.size() < maxResults && a.getAddressLine(0).toLowerCase(Locale.ROOT).contains(name.toLowerCase(Locale.ROOT))
                    && a.getLatitude() >= lowerLeftLatitude && a.getLatitude() <= upperRightLatitude
                    && a.getLongitude() >= lowerLeftLongitude && a.getLongitude() <= upperRightLongitude) {
                found.add(a);
            }
        }
        listener.onGeocode(found);
    }
}
