/*
 * Event holding one IMapPosition item; the type parameter lets a receiver read it back as its
 * concrete type without casting.
 */
package ixnorex.com.module_defects.eventBusEvents;

import ixnorex.com.module_defects.interfaces.IMapPosition;

public class ChosenFromMapStickyEvent<T extends IMapPosition> {

    private final T collectionPlaceItem;

    public ChosenFromMapStickyEvent(T collectionPlaceItem) {
        this.collectionPlaceItem = collectionPlaceItem;
    }

    public T getCollectionPlaceItem() {
        return collectionPlaceItem;
    }
}
