/*
 * Holds the count dialog's header, count and step as observable fields; with count 5 and step 2,
 * addCount gives 7 and substractCount gives 3.
 */
package ixnorex.com.module_sewer_drain.dialogs

import androidx.databinding.ObservableField
import androidx.lifecycle.ViewModel

class SetActivityCountDialogViewModel: ViewModel() {
    var headerText = ObservableField<String>("")
    var count = ObservableField<Int>(0)
    var step = ObservableField<Int>(0)

    fun addCount(){
        count.set(count.get()?.plus(step.get()!!))
    }

    fun substractCount(){
        count.set(count.get()?.minus(step.get()!!))
    }

}
