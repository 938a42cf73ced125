/*
 * Narrows the inherited L11 collection list to the collection type ids configured on the action
 * item, for both the API request and the local database read. Configuration values that don't
 * parse as integers are dropped: a value of "7" keeps type 7, and "abc" is ignored.
 */
package ixnorex.com.module_defects.controls

import android.app.Activity
import ixnorex.com.module_defects.models.DefActionItem
import ixnorex.com.module_defects.models.L11Collection
import ixnorex.com.module_defects.webService.MDMDefWebService
import retrofit2.Call

class L11CollectionsCustomTypeListControl(defActionItem: DefActionItem, activity: Activity, title: String) : L11CollectionsListControl(defActionItem, activity, title) {

    override fun getNeededCollectionTypeIds(): List<Int> =
        defActionItem!!.DefActionItemConfigurations.map {it.Value.toIntOrNull()}.filter { it!=null }.map { it!! }.toList()

    override fun callApiMethodForGettingCollections(bearerToken: String): Call<List<L11Collection>> {
        return MDMDefWebService.Def(activity).getActiveL11CollectionByTypes(bearerToken, getNeededCollectionTypeIds())
    }
    override fun getItemsFromDb(): List<L11Collection> {
            val neededCollectionTypeIds = defActionItem.DefActionItemConfigurations
                .map{it.Value.toIntOrNull()}
                .filter { it != null }
                .map { it!! }
                .toList()

            val allCollectionsList = L11Collection.Database.get()

            // Filters in memory after loading every stored collection. An empty list of configured
            // ids gives an empty result.
            return allCollectionsList.filter { collection ->
                neededCollectionTypeIds.contains(collection.ID_COLLECTION_TYPE)
            }
        }

}
