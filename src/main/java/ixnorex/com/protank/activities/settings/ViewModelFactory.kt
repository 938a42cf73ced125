/*
 * Lets ViewModelProvider build a SettingsViewModel with a Context, which the default no-argument
 * factory cannot do.
 */
package ixnorex.com.protank.activities.settings

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ViewModelFactory(val context: Context) : ViewModelProvider.NewInstanceFactory() {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Ignores modelClass, so this cast only holds when SettingsViewModel is the requested
        // type.
        return SettingsViewModel(context = context) as T
    }
}
