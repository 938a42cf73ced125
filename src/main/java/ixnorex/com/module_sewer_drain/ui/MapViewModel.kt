/*
 * Holds LiveData state for the map screen's menu, darkening, position tracking and served-drain
 * filter. One-shot actions are wrapped in Event. The darken, watch-position, show-position and
 * defects actions close the menu after running, while the filter change leaves it open.
 */
package ixnorex.com.module_sewer_drain.ui

import androidx.lifecycle.MutableLiveData
import ixnorex.com.core.business.ModulesStarter
import ixnorex.com.module_sewer_drain.utils.Event

class MapViewModel {

    var showMyPositionEvent = MutableLiveData<Event<Boolean>>()
    var isMapMenuOpened = MutableLiveData<Boolean>(false)
    var isMapDarken = MutableLiveData<Boolean>(false)
    var watchMyPosition = MutableLiveData<Boolean>(false)
    var notServedCount = MutableLiveData<Int>(0)

    var fadeServed = MutableLiveData<Boolean>(false)
    var applyFilter = MutableLiveData<Event<Boolean>>()
    /**
     * Stores the filter choice before emitting the event, so observers that read fadeServed see
     * the new value.
     */
    fun onNotServedFilterChanged(checked: Boolean) {
        fadeServed.value = checked
        applyFilter.value = Event(true)
    }

    fun toggleMenu() {
        // The !! relies on the value never being null, which the false initial value provides.
        isMapMenuOpened.value = !(isMapMenuOpened.value!!)
    }

    fun toggleDarkenMap() {
        isMapDarken.value = !(isMapDarken.value!!)
        isMapMenuOpened.value = false
    }

    fun toggleWatchMyPosition() {
        watchMyPosition.value = !(watchMyPosition.value!!)
        isMapMenuOpened.value = false
    }

    fun fireShowMyPositionEvent() {
        showMyPositionEvent.value = Event(true)
        isMapMenuOpened.value = false
    }

    fun openDefectsWithNewSewerDrainsAction(){
        // The ?. makes this a no-op when no starter callback is set, but the menu still closes.
        ModulesStarter.startDefectsWithNewSewerDrainAction?.invoke()
        isMapMenuOpened.value = false
    }
}
