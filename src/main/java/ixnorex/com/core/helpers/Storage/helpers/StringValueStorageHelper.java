/*
 * Stores and reads one string under a fixed key in the shared preferences from
 * StorageHelper.getInstance, looked up again on every call.
 */
package ixnorex.com.core.helpers.Storage.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import ixnorex.com.core.helpers.Storage.StorageHelper;

public class StringValueStorageHelper {
    private String key;

    public StringValueStorageHelper(String key) {
        this.key = key;
    }

    public void save(Context ctx, String value) {
        SharedPreferences.Editor editor = StorageHelper.getInstance(ctx).edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Returns defaultValue when nothing has been saved under the key yet.
     */
    public String get(Context ctx, String defaultValue) {
        return StorageHelper.getInstance(ctx).getString(key, defaultValue);
    }
}
