/*
 * Declares the three calls of the nearby-containers API, each with the caller's Authorization
 * header value passed through as given. Paths are relative to the base URL set in
 * PassportContainersWebService. The GET fetches the attribute code books, and both POSTs send the
 * current LocationModel as the JSON body and return a list of containers.
 */
package ixnorex.com.module_defects.webService.interfaces

import ixnorex.com.module_defects.models.passport_containers.LocationModel
import ixnorex.com.module_defects.models.passport_containers.PassportContainerListsModel
import ixnorex.com.module_defects.models.passport_containers.PassportContainerModel

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface IPassportContainersWebService {

    @GET("GetContainerAttributesCodeBooks")
    fun getContainerAttributesCodeBooks(@Header("Authorization") accessToken: String): Call<PassportContainerListsModel>

    /**
     * The container number and usage id travel in the query string, while the position travels in
     * the body.
     */
    @POST("FindContainersByNumber")
    fun findContainersByNumber(
        @Header("Authorization") accessToken: String,
        @Body currentPosition: LocationModel,
        @Query("containerNumber") containerNumber: String,
        @Query("containerUsageId") containerUsageId: String
    ) : Call<List<PassportContainerModel>>

    @POST("FindNearbyContainers")
    fun findNearbyContainers(
        @Header("Authorization") accessToken: String,
        @Body currentPosition: LocationModel
        ) : Call<List<PassportContainerModel>>
}
