/*
 * Stores and reads one int under a fixed key in the shared preferences from
 * StorageHelper.getInstance, looked up again on every call.
 */
package ixnorex.com.core.helpers.Storage.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import ixnorex.com.core.helpers.Storage.StorageHelper;

public class IntValueStorageHelper {
    private String key;

    public IntValueStorageHelper(String key) {
        this.key = key;
    }

    public void save(Context ctx, int value) {
        SharedPreferences.Editor editor = StorageHelper.getInstance(ctx).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * Returns defaultValue when nothing has been saved under the key yet.
     */
    public int get(Context ctx, int defaultValue) {
        return StorageHelper.getInstance(ctx).getInt(key, defaultValue);
    }
}
