/*
 * Wraps one CollectionData value so it can travel as a single typed event.
 */
package ixnorex.com.module_trash_collection.eventBusEvents

import ixnorex.com.module_trash_collection.models.CollectionData

class CollectionDataChangedFromSignalR (val value: CollectionData) {
}
