/*
 * Stores and reads one boolean under a fixed key in the shared preferences from
 * StorageHelper.getInstance, looked up again on every call.
 */
package ixnorex.com.core.helpers.Storage.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import ixnorex.com.core.helpers.Storage.StorageHelper;

public class BoolValueStorageHelper {
    private String key;

    public BoolValueStorageHelper(String key) {
        this.key = key;
    }

    public void save(Context ctx, boolean value) {
        SharedPreferences.Editor editor = StorageHelper.getInstance(ctx).edit();
        editor.putBoolean(key, value);
        // apply queues the disk write, and the new value is readable at once.
        editor.apply();
    }

    public boolean get(Context ctx, boolean defaultValue) {
        return StorageHelper.getInstance(ctx).getBoolean(key, defaultValue);
    }
}
