package ixnorex.com.core.interfaces;

/**
 * Generic callback that receives the result of finished work.
 */
public interface IDoneListener<T> {
    void onDone(T value);
}
