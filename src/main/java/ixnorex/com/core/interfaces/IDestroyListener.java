package ixnorex.com.core.interfaces;

/**
 * Single callback fired when its owner is destroyed, as LocationService does.
 */
public interface IDestroyListener {
    void onDestroy();
}
