package ixnorex.com.core.interfaces;

/**
 * Generic callback that receives data pushed from a SignalR hub.
 */
public interface ISignalRDataListener<T> {
    void onData(T data);
}
