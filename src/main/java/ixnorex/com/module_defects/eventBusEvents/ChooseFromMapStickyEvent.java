/*
 * Event holding a list of IMapPosition items; it keeps the caller's list reference, so later
 * changes to that list show through the getter.
 */
package ixnorex.com.module_defects.eventBusEvents;

import java.util.List;

import ixnorex.com.module_defects.interfaces.IMapPosition;

public class ChooseFromMapStickyEvent<T extends IMapPosition> {
    private final List<T> collectionPlaceItems;

    public ChooseFromMapStickyEvent(List<T> collectionPlaceItems) {
        this.collectionPlaceItems = collectionPlaceItems;
    }

    public List<T> getCollectionPlaceItems() {
        return collectionPlaceItems;
    }
}
