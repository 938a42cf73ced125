package ixnorex.com.core.helpers.Storage.defects

import android.content.Context

import ixnorex.com.core.helpers.Json
import ixnorex.com.core.helpers.Storage.helpers.BoolValueStorageHelper
import ixnorex.com.core.helpers.Storage.helpers.IntValueStorageHelper
import ixnorex.com.core.helpers.Storage.helpers.StringValueStorageHelper

object StorageHelperDefects {

    /**
     * The key string identifies the stored value; renaming it loses what was saved earlier.
     */
    private var L11CollectionLoadedTypesAndDateJsonString = StringValueStorageHelper("StorageHelperDefects-L11CollectionLoadedTypesAndDateJsonString")

    /**
     * Overwrites the previous saved object; only the latest one is kept.
     */
    fun saveLastLoadedCollectionTypeIdsAndDate(context: Context, saveObj: CollectionTypeIdAndDateSaveObject){
        val jsonString = Json.SerializeJson(saveObj)
        L11CollectionLoadedTypesAndDateJsonString.save(context, jsonString)
    }

    fun getLastLoadedCollectionTypeIdsAndDate(context: Context): CollectionTypeIdAndDateSaveObject? {
        // Nothing saved yet reads as the empty default.
        var jsonString = L11CollectionLoadedTypesAndDateJsonString.get(context, "")
        // A missing or empty value means nothing was saved, so there is no object.
        if(jsonString == null || jsonString == "") return null
        try {
            return Json.DeserializeJson(jsonString, CollectionTypeIdAndDateSaveObject::class.java)
        }
        catch(ex: Exception) {
           return null
        }
    }

    var UseProtankCamera = BoolValueStorageHelper("StorageHelperDefects-UseProtankCamera")
    var SavePhotosToDevice = BoolValueStorageHelper("StorageHelperDefects-SavePhotosToDevice")

    var LastDefectBaseUrl = StringValueStorageHelper("StorageHelperDefects-LastDefectBaseUrl")

    var LastSelectedCollectionId = IntValueStorageHelper("StorageHelperDefects-LastSelectedCollectionId")
    var LastSelectedActionId = IntValueStorageHelper("StorageHelperDefects-LastSelectedActionId")
    var DefectsCameraFlashState = IntValueStorageHelper("StorageHelperDefects-DefectsCameraFlashState")
    var LastChosenCollectionRz = StringValueStorageHelper("StorageHelperDefects-LastChosenCollectionRz")

}
