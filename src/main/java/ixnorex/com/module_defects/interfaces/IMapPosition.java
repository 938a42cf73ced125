package ixnorex.com.module_defects.interfaces;

/**
 * Implemented by items that can be sent in the map choose and chosen events.
 */
public interface IMapPosition {
    double getLatitude();

    double getLongitude();
}
