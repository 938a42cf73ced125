/*
 * Keeps the app's settings in one private SharedPreferences file reached through getInstance, and
 * mirrors the stored startup data into ModuleRepository and Feature.Features. Saving startup data
 * writes its JSON and applies it at once; loadStartupData reads that JSON back and applies it the
 * same way, so both paths end in setStartupData. Every getter and setter takes a context, and the
 * last latitude and longitude are public so other classes can read and write them.
 */
package ixnorex.com.core.helpers.Storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;

import ixnorex.com.core.business.Feature;
import ixnorex.com.core.helpers.Json;
import ixnorex.com.core.helpers.Storage.helpers.FloatValueStorageHelper;
import ixnorex.com.core.helpers.Storage.helpers.StringValueStorageHelper;
import ixnorex.com.core.models.StartupData;
import ixnorex.com.core.repositories.ModuleRepository;

/**
 * The app's stored settings: the server's base URL, the last startup data and the last position.
 */
public class StorageHelper {

    private static final String PREFERENCES_NAME = "ixnorex.com.core.StorageHelper";

    /**
     * The application context is kept, so an Activity passed in is not held by this static field.
     */
    private static Context appContext;

    private static final StringValueStorageHelper BaseUrl = new StringValueStorageHelper("BaseUrl");
    private static final StringValueStorageHelper StartupDataJson = new StringValueStorageHelper("StartupDataJson");

    public static FloatValueStorageHelper LastLatitude = new FloatValueStorageHelper("LastLatitude");
    public static FloatValueStorageHelper LastLongitude = new FloatValueStorageHelper("LastLongitude");

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Initialises itself from the given context when init has not run yet.
     */
    public static SharedPreferences getInstance(Context context) {
        // A null context works only after init, or an earlier call with a context, has set
        // appContext.
        if (context != null) {
            init(context);
        }
        return appContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static String getBaseUrl(Context context) {
        return BaseUrl.get(context, null);
    }

    public static void saveBaseUrl(Context context, String url) {
        BaseUrl.save(context, url);
    }

    public static String getBaseUrlWithSlashEnding(Context context) {
        String url = getBaseUrl(context);
        // No stored URL gives just "/"; "host/api" becomes "host/api/", and a URL already ending
        // in a slash is returned unchanged.
        if (url == null) return "/";
        return url.endsWith("/") ? url : url + "/";
    }

    public static void saveStartupData(Context context, StartupData startupData) {
        // Null is passed on as null instead of being serialised, and setStartupData then empties
        // the modules and features.
        StartupDataJson.save(context, startupData == null ? null : Json.SerializeJson(startupData));
        setStartupData(startupData);
    }

    public static void loadStartupData(Context context) {
        String json = StartupDataJson.get(context, null);
        StartupData startupData = null;
        if (json != null) {
            try {
                startupData = Json.DeserializeJson(json, StartupData.class);
            } catch (Exception e) {
                startupData = null;
            }
        }
        setStartupData(startupData);
    }

    private static void setStartupData(StartupData startupData) {
        // Neither consumer ever gets null: missing data or a missing list or map becomes an empty
        // list or an empty map.
        ModuleRepository.INSTANCE.setModules(startupData != null && startupData.Modules != null ? startupData.Modules : new ArrayList<>());
        Feature.Features = startupData != null && startupData.Features != null ? startupData.Features : new HashMap<>();
    }
}
