package ixnorex.com.module_sewer_drain.utils;

import androidx.annotation.Nullable;

/**
 * Wraps a value published through LiveData as a one-time event, so that an observer that is
 * attached again (for example after a view is recreated) does not act on it a second time.
 */
public class Event<T> {
    private final T content;
    private boolean hasBeenHandled = false;

    public Event(T content) {
        this.content = content;
    }

    /**
     * Returns the content the first time and null on every later call.
     */
    @Nullable
    public T getContentIfNotHandled() {
        if (hasBeenHandled) {
            return null;
        }
        hasBeenHandled = true;
        return content;
    }
}
