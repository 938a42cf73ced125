/*
 * Stores and reads one float under a fixed key in the shared preferences from
 * StorageHelper.getInstance, looked up again on every call.
 */
package ixnorex.com.core.helpers.Storage.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import ixnorex.com.core.helpers.Storage.StorageHelper;

public class FloatValueStorageHelper {
    private String key;

    public FloatValueStorageHelper(String key) {
        this.key = key;
    }

    public void save(Context ctx, float value) {
        SharedPreferences.Editor editor = StorageHelper.getInstance(ctx).edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    /**
     * Returns defaultValue when nothing has been saved under the key yet.
     */
    public float get(Context ctx, float defaultValue) {
        return StorageHelper.getInstance(ctx).getFloat(key, defaultValue);
    }
}
