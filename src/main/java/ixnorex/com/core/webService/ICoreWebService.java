/*
 * Retrofit description of the core API, where GetStartupData is fetched with the caller's
 * Authorization header value.
 */
package ixnorex.com.core.webService;

import ixnorex.com.core.models.StartupData;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;

public interface ICoreWebService {

    @GET("GetStartupData")
    Call<StartupData> getStartupData(@Header("Authorization") String authHeader);


}
