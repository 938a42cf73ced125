/*
 * Shows the settings screen through data binding. Its layout is bound to a SettingsViewModel,
 * which is created through ViewModelFactory so that it can receive the application context.
 */
package ixnorex.com.protank.activities.settings

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import ixnorex.com.protank.R
import ixnorex.com.protank.databinding.AppActivitySettingsBinding

class SettingsActivity : AppCompatActivity() {

    private lateinit var binding: AppActivitySettingsBinding
    /**
     * Lazy, so the ViewModel is first requested when onCreate assigns it to the binding, after the
     * activity is attached.
     */
    private val viewModel: SettingsViewModel by lazy {
        val factory = ViewModelFactory(applicationContext)
        ViewModelProvider(this, factory).get(SettingsViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView<AppActivitySettingsBinding>(this, R.layout.app_activity_settings)
        // Without a lifecycle owner, the binding would not observe the ViewModel's LiveData and
        // the switches would not refresh.
        binding.lifecycleOwner = this
        binding.viewModel = viewModel
    }

}
