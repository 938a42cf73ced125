package ixnorex.com.core.interfaces;

/**
 * Generic callback that receives one result value of type T.
 */
public interface ISimpleResultListener<T> {
    void OnResult(T result);
}
