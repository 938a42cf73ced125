/*
 * Carries no data, so the type alone forms the whole signal.
 */
package ixnorex.com.module_trash_collection.eventBusEvents

class ShowMyPositionEvent {
}
