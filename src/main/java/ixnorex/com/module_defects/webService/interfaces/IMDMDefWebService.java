/*
 * Declares the defects endpoints as Retrofit calls. MDMDefWebService.Def supplies the
 * implementation, and the relative paths below are appended to its base URL. Each method takes the
 * Authorization header value from the caller and returns an unexecuted Call, so the caller chooses
 * execute or enqueue.
 */
package ixnorex.com.module_defects.webService.interfaces;

import java.util.List;

import okhttp3.MultipartBody;

import ixnorex.com.module_defects.models.DefSyncModel;
import ixnorex.com.module_defects.models.L11Collection;
import ixnorex.com.module_defects.models.L12WorkDto;
import ixnorex.com.module_defects.models.to_send.DefDefect;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface IMDMDefWebService {
    @GET("GetDefectActions")
    Call<DefSyncModel> getDefectActions(@Header("Authorization") String authorization);

    @GET("GetActiveL11Collection")
    Call<List<L11Collection>> getActiveL11Collection(@Header("Authorization") String authorization, @Query("collectionTypeId") Integer collectionTypeId);

    @GET("getActiveL11CollectionByTypes")
    Call<List<L11Collection>> getActiveL11CollectionByTypes(@Header("Authorization") String authorization, @Query("collectionTypeIds") List<Integer> collectionTypeIds);

    @GET("getActiveL12Works")
    Call<List<L12WorkDto>> getActiveL12Works(@Header("Authorization") String authorization);

    /**
     * Bodies are serialized by the Gson converter, so DefDefect field names go out capitalized.
     */
    @POST("UploadDefects")
    Call<List<Integer>> uploadDefects(@Header("Authorization") String authorization, @Body List<DefDefect> defects);

    @POST("UploadDefect")
    Call<Integer> uploadDefect(@Header("Authorization") String authorization, @Body DefDefect defDefect);

    @Multipart
    @POST("uploadPhoto")
    Call<Integer> uploadPhoto(
            @Header("Authorization") String authorization,
            @Part("defectId") int defectId,
            @Part("createdDateTimeString") String createdDateTimeString,
            @Part MultipartBody.Part image,
            @Part("appVersion") String appVersion
    );
}
