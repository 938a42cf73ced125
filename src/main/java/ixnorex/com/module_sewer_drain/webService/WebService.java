/*
 * Builds and caches one Retrofit client for the sewer-drain endpoints, with all state held in
 * static fields. getInstance rebuilds it when none exists or when the module URL from
 * ModuleRepository differs from the cached base URL, and otherwise returns the cached client.
 */
package ixnorex.com.module_sewer_drain.webService;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import ixnorex.com.core.repositories.ModuleRepository;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class WebService {
    private static WebService instance = new WebService();
    private static ISewerDrainWebService l11WebService;
    private static Retrofit retrofit;
    private static String baseUrl;

    private static void create(Context context) {
        baseUrl = ModuleRepository.INSTANCE.getModuleUrl(context,
                ixnorex.com.core.models.Module.ModuleIdEnum.SewerDrains);
        // Retrofit resolves relative paths such as "permissions/getAll" against the last "/", so a
        // module URL "x" becomes "x/" and then "x/api/v4/".
        if (!baseUrl.endsWith("/")) {
            baseUrl = baseUrl + "/";
        }
        baseUrl = baseUrl + "api/v4/";
        // Read and connect timeouts are both 180 seconds, so a stalled request can hold its
        // callback for up to three minutes.
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(180L, TimeUnit.SECONDS)
                .connectTimeout(180L, TimeUnit.SECONDS)
                .build();
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
        l11WebService = retrofit.create(ISewerDrainWebService.class);
    }

    public static ISewerDrainWebService getInstance(Context context) {
        if (l11WebService == null || !baseUrl.equals(ModuleRepository.INSTANCE.getModuleUrl(context,
                ixnorex.com.core.models.Module.ModuleIdEnum.SewerDrains))) {
            create(context);
        }
        return l11WebService;
    }
}
