/*
 * Carries an ArrayList of FilterItem values as the payload of a single event.
 */
package ixnorex.com.module_trash_collection.eventBusEvents

import ixnorex.com.module_trash_collection.models.FilterItem

class HighlightFilterChangedEvent (val filters: ArrayList<FilterItem>) {
}
