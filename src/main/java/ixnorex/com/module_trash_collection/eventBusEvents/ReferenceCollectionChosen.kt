/*
 * Carries one chosen L11ReferencedCollection as the payload of a single event.
 */
package ixnorex.com.module_trash_collection.eventBusEvents

import ixnorex.com.module_trash_collection.models.L11ReferencedCollection

class ReferenceCollectionChosen (val referenceCollection: L11ReferencedCollection) {
}
