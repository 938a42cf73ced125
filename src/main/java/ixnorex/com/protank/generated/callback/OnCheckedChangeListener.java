/*
 * Adapts CompoundButton check changes to a single Listener, passing along the sourceId fixed at
 * construction so the Listener can tell which source fired.
 */
package ixnorex.com.protank.generated.callback;

import android.widget.CompoundButton;

public final class OnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    final Listener mListener;
    final int mSourceId;

    public OnCheckedChangeListener(Listener listener, int sourceId) {
        this.mListener = listener;
        this.mSourceId = sourceId;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Forwards button and state unchanged, adding only the stored sourceId.
        mListener._internalCallbackOnCheckedChanged(mSourceId, button, isChecked);
    }

    public interface Listener {
        void _internalCallbackOnCheckedChanged(int sourceId, CompoundButton button, boolean isChecked);
    }
}
