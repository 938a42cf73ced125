/*
 * Keeps the defects feature's settings in a single object of storage helpers, each built with its
 * own key string. The last loaded collection type ids and date make a JSON round trip: saving
 * serializes the object and stores the string, and reading fetches the string and deserializes it.
 * Reading gives null when nothing usable is stored. Callers read and write the other settings
 * through the helper objects themselves. Two of those helpers are private and are reached only
 * through getter functions that return the helper itself, not its value.
 */
package ixnorex.com.core.helpers.Storage.defects

import android.content.Context

import ixnorex.com.core.helpers.Json
import ixnorex.com.core.helpers.Storage.helpers.BoolValueStorageHelper
import ixnorex.com.core.helpers.Storage.helpers.IntValueStorageHelper
import ixnorex.com.core.helpers.Storage.helpers.StringValueStorageHelper

object StorageHelperDefects {

    private var L11CollectionLoadedTypesAndDateJsonString = StringValueStorageHelper("StorageHelperDefects-L11CollectionLoadedTypesAndDateJsonString")

    fun saveLastLoadedCollectionTypeIdsAndDate(context: Context, saveObj: CollectionTypeIdAndDateSaveObject){
        val jsonString = Json.SerializeJson(saveObj)
        L11CollectionLoadedTypesAndDateJsonString.save(context, jsonString)
    }

    fun getLastLoadedCollectionTypeIdsAndDate(context: Context): CollectionTypeIdAndDateSaveObject? {
        var jsonString = L11CollectionLoadedTypesAndDateJsonString.get(context, "")
        // Both a null value and the empty default count as nothing saved.
        if(jsonString == null || jsonString == "") return null
        try {
            return Json.DeserializeJson(jsonString, CollectionTypeIdAndDateSaveObject::class.java)
        }
        catch(ex: Exception) {
           return null
        }
    }

    var useProtankCamera = BoolValueStorageHelper("StorageHelperDefects-UseProtankCamera")
    var savePhotosToDevice = BoolValueStorageHelper("StorageHelperDefects-SavePhotosToDevice")

    var lastDefectBaseUrl = StringValueStorageHelper("StorageHelperDefects-LastDefectBaseUrl")

    private var LastSelectedCollectionId = IntValueStorageHelper("StorageHelperDefects-LastSelectedCollectionId")
    var lastSelectedActionId = IntValueStorageHelper("StorageHelperDefects-LastSelectedActionId")
    var DefectsCameraFlashState = IntValueStorageHelper("StorageHelperDefects-DefectsCameraFlashState")
    private var LastChosenCollectionRz = StringValueStorageHelper("StorageHelperDefects-LastChosenCollectionRz")

    fun getLastSelectedCollectionId() = LastSelectedCollectionId
    fun getLastChosenCollectionRz() = LastChosenCollectionRz

}
