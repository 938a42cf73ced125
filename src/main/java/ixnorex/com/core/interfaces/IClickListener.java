package ixnorex.com.core.interfaces;

/**
 * Generic callback that receives the clicked item of type T.
 */
public interface IClickListener<T> {
    void OnClick(T value);
}
