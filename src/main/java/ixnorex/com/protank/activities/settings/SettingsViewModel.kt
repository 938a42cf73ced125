/*
 * Keeps two defect-photo preferences as LiveData for the settings layout. Each starts from its
 * stored value, and each setter updates the LiveData and then writes the value through
 * StorageHelperDefects.
 */
package ixnorex.com.protank.activities.settings

import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import ixnorex.com.core.helpers.Storage.defects.StorageHelperDefects

class SettingsViewModel(val context: Context) : ViewModel() {
    /**
     * Defaults to true when nothing has been stored yet; savePhotosToDevice defaults to false.
     */
    val defUseProtankCamera = MutableLiveData<Boolean>(
        StorageHelperDefects.useProtankCamera.get(context, true))

    val defSavePhotos = MutableLiveData<Boolean>(
        StorageHelperDefects.savePhotosToDevice.get(context, false))

    /**
     * Updates the observed value first, so the UI reflects the change, and then persists it.
     */
    fun defSaveProtankCamera(value: Boolean) {
        defUseProtankCamera.value = value
        StorageHelperDefects.useProtankCamera.save(context, value)
    }

    fun defSaveSavingPhotos(value: Boolean) {
        defSavePhotos.value = value
        StorageHelperDefects.savePhotosToDevice.save(context, value)
    }

}
