/*
 * Builds and caches one Retrofit client and one ICoreWebService for the base URL held in storage.
 * Core rebuilds both whenever the stored base URL differs from the one they were built with, so a
 * changed server setting takes effect on the next call. Requests go through OkHttp with long
 * timeouts and a RedirectInterceptor, and JSON is converted with Gson.
 */
package ixnorex.com.core.webService;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import ixnorex.com.core.helpers.Storage.StorageHelper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class WebService {

    private static WebService instance = new WebService();
    public static Retrofit retrofit;
    private static ICoreWebService coreWebService;


    private static String baseUrl;

    public static ICoreWebService Core(Context ctx) {

        // The null check comes first, so baseUrl is only compared once create has set it; a
        // changed stored URL also forces a rebuild.
        if (coreWebService == null || !baseUrl.equals(StorageHelper.getBaseUrl(ctx)))
            create(ctx);
        return coreWebService;
    }

    public static WebService reCreate(){

        instance = new WebService();

        return instance;
    }

    private static void create(Context ctx) {

        // Kept so Core can detect when the stored URL changes.
        baseUrl = StorageHelper.getBaseUrl(ctx);

        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(180, TimeUnit.SECONDS)
                .connectTimeout(180, TimeUnit.SECONDS)
                .addInterceptor(new RedirectInterceptor())
                .build();



        // The appended path ends with a slash, so relative endpoints such as GetStartupData
        // resolve inside the ProtankMobile folder.
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl + "/Api/ProtankMobile/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();


        coreWebService = retrofit.create(ICoreWebService.class);
    }
}
