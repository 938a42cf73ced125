/*
 * Builds the Retrofit client for the nearby-containers API. It reads the stored base URL and
 * appends the api/NearbyContainers segment. Requests use an OkHttp client with 180-second read and
 * connect timeouts, and Gson maps Kotlin field names to upper camel case JSON keys. The generated
 * interface is exposed as webService.
 */
package ixnorex.com.module_defects.webService

import android.content.Context

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder

import ixnorex.com.core.helpers.Storage.StorageHelper
import ixnorex.com.module_defects.webService.interfaces.IPassportContainersWebService

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class PassportContainersWebService(context: Context) {

    val webService: IPassportContainersWebService

    init {
        val baseUrl = StorageHelper.getBaseUrl(context)!!
        val client = OkHttpClient.Builder()
            .readTimeout(180, TimeUnit.SECONDS)
            .connectTimeout(180, TimeUnit.SECONDS)
            .build()

        val retrofit = Retrofit.Builder()
            .baseUrl("$baseUrl/api/NearbyContainers/")
            .addConverterFactory(GsonConverterFactory.create(GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create()))
            .client(client)
            .build()

        webService = retrofit.create(IPassportContainersWebService::class.java)
    }
}
