/*
 * Data-binding adapters that set a view to VISIBLE or GONE from a boolean. GONE also frees the
 * view's layout space.
 */
package ixnorex.com.module_sewer_drain.ui

import android.view.View
import androidx.databinding.BindingAdapter

object BindingAdapters {

    @BindingAdapter("app:showIfTrue")
    @JvmStatic
    fun showIfTrue(view: View, value: Boolean) {
        view.visibility = if (value) View.VISIBLE else View.GONE
    }

    @BindingAdapter("app:hideIfTrue")
    @JvmStatic
    fun hideIfTrue(view: View, value: Boolean) {
        // This is the inverse of showIfTrue: true hides the view.
        view.visibility = if (!value) View.VISIBLE else View.GONE
    }
}
