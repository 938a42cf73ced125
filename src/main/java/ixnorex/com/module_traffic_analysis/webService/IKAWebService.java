/*
 * Retrofit declaration of the two traffic-analysis GET endpoints, resolved against the base URL
 * built in WebService. Each call sends the token as the Authorization header.
 */
package ixnorex.com.module_traffic_analysis.webService;

import java.util.ArrayList;

import ixnorex.com.core_traffic_analysis.models.TAVehicleData;
import ixnorex.com.module_traffic_analysis.models.VehicleTable;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface IKAWebService {
    @GET("GetVehiclesData")
    Call<ArrayList<VehicleTable>> getVehiclesData(@Header("Authorization") String token);

    /**
     * Vehicle ids are sent as a JSON string and the date bounds as plain query strings, all
     * formatted by the caller.
     */
    @GET("GetVehiclesOnlineData")
    Call<ArrayList<TAVehicleData>> getVehiclesOnlineData(@Header("Authorization") String token, @Query("vehicleIdsJson") String vehicleIdsJson, @Query("dateTimeFrom") String dateTimeFrom, @Query("dateTimeTo") String dateTimeTo);
}
