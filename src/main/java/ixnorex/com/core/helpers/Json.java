package ixnorex.com.core.helpers;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON with field names as written in the models; transient fields are skipped.
 */
public class Json {

    private static final Gson gson = new Gson();

    public static <T> T DeserializeJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    public static <T> T DeserializeJson(String json, Type typeOfT) {
        return gson.fromJson(json, typeOfT);
    }

    public static String SerializeJson(Object object) {
        return gson.toJson(object);
    }
}
