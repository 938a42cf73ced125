/*
 * Lazily builds and caches a single Retrofit service for the traffic analysis API. Callers go
 * through KA(context), which rebuilds the service whenever the URL stored for the TrafficAnalysis
 * module no longer matches the URL the cache was built from. create replaces baseUrl, retrofit and
 * KA together, so the three fields always describe the same server.
 */
package ixnorex.com.module_traffic_analysis.webService;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import ixnorex.com.core.models.Module;
import ixnorex.com.core.repositories.ModuleRepository;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class WebService {
    /**
     * Replaced by each rebuild, so a reference kept from earlier may point at a previous server.
     */
    public static Retrofit retrofit;
    private static String baseUrl;
    private static IKAWebService KA;

    public static IKAWebService KA(Context context) {
        // KA is tested first, so the first call never reaches baseUrl while it is still null.
        if (KA == null || !baseUrl.equals(ModuleRepository.INSTANCE.getModuleUrl(context, Module.ModuleIdEnum.TrafficAnalysis)))
            create(context);

        return KA;
    }

    private static void create(Context context) {
        baseUrl = ModuleRepository.INSTANCE.getModuleUrl(context, Module.ModuleIdEnum.TrafficAnalysis);
        // Long 180-second read and connect timeouts, so large responses have time to finish.
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(180, TimeUnit.SECONDS)
                .connectTimeout(180, TimeUnit.SECONDS)
                .build();

        // The fixed path ends with a slash, as Retrofit requires of a base URL before relative
        // endpoints such as GetVehiclesData can be resolved.
        retrofit = new Retrofit.Builder()
                .baseUrl(ModuleRepository.INSTANCE.getModuleUrl(context, Module.ModuleIdEnum.TrafficAnalysis) + "/Api/ProtankMobile/trafficAnalysis/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();

        KA = retrofit.create(IKAWebService.class);
    }
}
