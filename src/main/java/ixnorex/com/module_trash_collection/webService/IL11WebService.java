/*
 * Declares three Retrofit GET calls resolved against the client's base URL, each sending the token
 * as the Authorization header. One lists collections for a date and module id. The other two fetch
 * referenced collections or collection data for one collection id.
 */
package ixnorex.com.module_trash_collection.webService;

import java.util.ArrayList;

import ixnorex.com.module_trash_collection.models.Collection;
import ixnorex.com.module_trash_collection.models.CollectionData;
import ixnorex.com.module_trash_collection.models.L11ReferencedCollection;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface IL11WebService {
    @GET("GetCollections")
    Call<ArrayList<Collection>> getCollections(@Header("Authorization") String token, @Query("date") String dateToSearch, @Query("moduleId") int moduleId);

    @GET("GetReferencedCollections")
    Call<ArrayList<L11ReferencedCollection>> getReferencedCollections(@Header("Authorization") String token, @Query("collectionId") int id);

    @GET("GetCollectionData")
    Call<CollectionData> getCollectionData(@Header("Authorization") String token, @Query("collectionId") int id);
}
