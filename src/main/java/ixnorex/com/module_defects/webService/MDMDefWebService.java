/*
 * Builds the defects API client in one chain: the module URL from ModuleRepository, an OkHttp
 * client, a Gson converter and Retrofit. All of it is kept in static fields shared by every caller
 * of Def. Def compares the stored URL with the current one on each call, and only runs create when
 * they differ or nothing has been built yet.
 */
package ixnorex.com.module_defects.webService;

import android.content.Context;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import ixnorex.com.core.helpers.Storage.StorageHelper;
import ixnorex.com.core.repositories.ModuleRepository;
import ixnorex.com.module_defects.webService.interfaces.IMDMDefWebService;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds one shared Retrofit service for the defects API. It is rebuilt when none exists yet or
 * when the defects module URL it was built from has changed.
 */
public class MDMDefWebService {

    private static String baseUrl;
    private static Retrofit retrofit;
    private static MDMDefWebService instance = new MDMDefWebService();
    private static IMDMDefWebService defectsWebService;

    public static IMDMDefWebService Def(Context context) {
        // The null check comes first so that baseUrl, which is set only inside create, is never
        // dereferenced before the first build.
        if (defectsWebService == null || !baseUrl.equals(ModuleRepository.INSTANCE.getModuleUrl(context,
                ixnorex.com.core.models.Module.ModuleIdEnum.Defects))) {
            create(context);
        }

        return defectsWebService;
    }

    private static void create(Context context) {
        // Stored before building, so the next Def call compares against the URL this client was
        // actually built from.
        baseUrl = ModuleRepository.INSTANCE.getModuleUrl(context, ixnorex.com.core.models.Module.ModuleIdEnum.Defects);

        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(180, TimeUnit.SECONDS)
                .connectTimeout(180, TimeUnit.SECONDS)
                .build();

        GsonBuilder gsonBuilder = new GsonBuilder();
        // JSON names are the Java field names with the first letter capitalized; for example, a
        // field defectId is read and written as DefectId.
        gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE);
        Gson gson = gsonBuilder.create();

        // Endpoint paths in IMDMDefWebService are relative, so for a module URL X,
        // GetDefectActions resolves to X/Api/ProtankMobile/defects/GetDefectActions. Retrofit
        // requires the trailing slash for that.
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl + "/Api/ProtankMobile/defects/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(client)
                .build();

        defectsWebService = retrofit.create(IMDMDefWebService.class);
    }
}
