/*
 * Stores and reads one long under a fixed key in the shared preferences from
 * StorageHelper.getInstance, looked up again on every call.
 */
package ixnorex.com.core.helpers.Storage.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import ixnorex.com.core.helpers.Storage.StorageHelper;

public class LongValueStorageHelper {
    private String key;

    public LongValueStorageHelper(String key) {
        this.key = key;
    }

    public void save(Context ctx, long value) {
        SharedPreferences.Editor editor = StorageHelper.getInstance(ctx).edit();
        editor.putLong(key, value);
        editor.apply();
    }

    /**
     * Returns defaultValue when nothing has been saved under the key yet.
     */
    public long get(Context ctx, long defaultValue) {
        return StorageHelper.getInstance(ctx).getLong(key, defaultValue);
    }
}
