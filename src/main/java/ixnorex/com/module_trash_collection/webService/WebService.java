/*
 * Lazily builds and caches a single static Retrofit client for IL11WebService. L11 rebuilds the
 * client whenever the module URL from ModuleRepository differs from the URL used for the cached
 * one. Callers get the service through L11, which creates it on first use.
 */
package ixnorex.com.module_trash_collection.webService;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import ixnorex.com.core.models.Module.ModuleIdEnum;
import ixnorex.com.core.repositories.ModuleRepository;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class WebService {
    private static WebService instance = new WebService();

    private static String          baseUrl;
    private static IL11WebService  l11WebService;
    private static Retrofit        retrofit;

    public static IL11WebService L11(Context context) {
        // The repository is queried on every call, so a changed module URL takes effect on the
        // next call. The null check comes first, so baseUrl is only read after create has set it.
        if (l11WebService == null || !baseUrl.equals(ModuleRepository.INSTANCE.getModuleUrl(context,
                                                                                            ModuleIdEnum.TrashCollection))) {
            create(context);
        }

        return l11WebService;
    }

    private static void create(Context context) {
        baseUrl = ModuleRepository.INSTANCE.getModuleUrl(context,
                                                         ModuleIdEnum.TrashCollection);

        // Read and connect timeouts are both 180 seconds.
        OkHttpClient httpClient = new OkHttpClient.Builder().readTimeout(180,
                                                                         TimeUnit.SECONDS)
                .connectTimeout(180, TimeUnit.SECONDS)
                .build();

        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl + "/Api/ProtankMobile/waste/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build();

        l11WebService = retrofit.create(IL11WebService.class);
    }
}
