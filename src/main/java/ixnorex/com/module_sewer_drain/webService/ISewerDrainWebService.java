/*
 * Declares the Retrofit endpoints of the sewer-drain service. Each method returns an unexecuted
 * Call whose relative path is resolved against the base URL of the Retrofit instance that creates
 * it, with the caller's Authorization value sent as a header. Reads use GET with query parameters,
 * and the two POST methods serialize their body argument through the converter configured on that
 * instance.
 */
package ixnorex.com.module_sewer_drain.webService;

import java.util.List;

import ixnorex.com.module_sewer_drain.models.Permission;
import ixnorex.com.module_sewer_drain.models.PolicyByClaimsRequest;
import ixnorex.com.module_sewer_drain.models.PolicyResult;
import ixnorex.com.module_sewer_drain.models.Position;
import ixnorex.com.module_sewer_drain.models.SewerDrainOnWorkPlan;
import ixnorex.com.module_sewer_drain.models.SewerDrainServing;
import ixnorex.com.module_sewer_drain.models.SewerDrainServingActivity;
import ixnorex.com.module_sewer_drain.models.WorkPlan;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ISewerDrainWebService {

    @GET("permissions/getAll")
    @Headers("Content-Type:application/json")
    Call<List<Permission>> getAllPermissions(@Header("Authorization") String authorization);

    @Headers("Content-Type:application/json")
    @POST("policy/getPolicyByClaims")
    Call<PolicyResult> getPolicyByClaims(@Header("Authorization") String authorization,
            @Body PolicyByClaimsRequest request);

    @GET("sewerDrains/getServingActivities")
    Call<List<SewerDrainServingActivity>> getServingActivitiesGet(@Header("Authorization") String authorization);

    @GET("sewerDrains/getSewerDrainsOnWorkPlan")
    Call<List<SewerDrainOnWorkPlan>> getSewerDrainsOnWorkPlanGet(@Header("Authorization") String authorization,
            @Query("id") String id);

    /**
     * All four query values are sent as the strings given, so the date-time format is the caller's
     * responsibility; Retrofit leaves a null query argument out of the URL.
     */
    @GET("sewerDrains/getVehicleTrajectory")
    Call<List<Position>> getVehicleTrajectoryGet(@Header("Authorization") String authorization,
            @Query("workPlanId") String workPlanId, @Query("vehicleId") String vehicleId,
            @Query("dateTimeFrom") String dateTimeFrom, @Query("dateTimeTo") String dateTimeTo);

    @GET("sewerDrains/getWorkPlans")
    Call<List<WorkPlan>> getWorkPlansGet(@Header("Authorization") String authorization,
            @Query("dateTimeFrom") String dateTimeFrom, @Query("dateTimeTo") String dateTimeTo);

    /**
     * Call<Void> discards the response body, so success can only be judged from the response code.
     */
    @Headers("Content-Type:application/json")
    @POST("sewerDrains/requestSetSewerDrainsServingActivities")
    Call<Void> requestSetSewerDrainsServingActivities(@Header("Authorization") String authorization,
            @Body SewerDrainServing serving, @Query("userId") String userId);
}
