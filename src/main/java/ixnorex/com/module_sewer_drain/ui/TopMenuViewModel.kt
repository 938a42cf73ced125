/*
 * Holds the top menu's open state and a progress bar computed from work-plan drains, plus the
 * fixed list of date choices.
 */
package ixnorex.com.module_sewer_drain.ui

import androidx.lifecycle.MutableLiveData
import ixnorex.com.module_sewer_drain.models.DateItem
import ixnorex.com.module_sewer_drain.models.SewerDrainOnWorkPlan

class TopMenuViewModel {

    companion object {
        /**
         * This is a getter, so each access builds a fresh list that callers may change without
         * affecting others.
         */
        val initDates: ArrayList<DateItem>
            get() {
                val list = ArrayList<DateItem>()
                list.add(DateItem(DateItem.DateType.TODAY, "Dnes"))
                list.add(DateItem(DateItem.DateType.YESTERDAY, "Včera"))
                list.add(DateItem(DateItem.DateType.DAY_BEFORE_YESTERDAY, "Předevčírem"))
                list.add(DateItem(DateItem.DateType.TOMORROW, "Zítra"))
                list.add(DateItem(DateItem.DateType.DAY_AFTER_TOMORROW, "Pozítří"))
                // CHOOSE is added last, after the fixed relative days.
                list.add(DateItem(DateItem.DateType.CHOOSE, "Zvolit datum"))
                return list
            }
    }

    /**
     * Starts opened, unlike the map menu, which starts closed.
     */
    var isMenuOpened = MutableLiveData<Boolean>(true)
    var progressBarText = MutableLiveData<String>("")
    var progressBarMax = MutableLiveData<Int>(0)
    var progressBarProgress = MutableLiveData<Int>(0)

    fun toggleMenu() {
        this.isMenuOpened.value = !(isMenuOpened.value!!)
    }

    fun calculateProgressBar(sewerDrainsOnWorkPlan: List<SewerDrainOnWorkPlan>) {
        // An empty list gives max 0 and progress 0, shown as "0 / 0".
        progressBarMax.value = sewerDrainsOnWorkPlan.size
        // Only drains whose isServed is exactly true count. For example, flags [true, null, false]
        // give max 3, progress 1 and text "1 / 3".
        progressBarProgress.value = sewerDrainsOnWorkPlan.count { s -> s.isServed == true }
        progressBarText.value =
            "${sewerDrainsOnWorkPlan.count { s -> s.isServed == true }} / ${sewerDrainsOnWorkPlan.size}"
    }
}
