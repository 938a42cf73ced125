/*
 * Single callback fired when an animation has finished.
 */
package ixnorex.com.core.interfaces;

public interface IAnimationHelperListener {
    void onAnimationEnd();
}
