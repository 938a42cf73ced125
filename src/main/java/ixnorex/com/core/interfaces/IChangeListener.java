package ixnorex.com.core.interfaces;

/**
 * Generic callback that receives a changed value of type T.
 */
public interface IChangeListener<T> {
    void onChange(T value);
}
