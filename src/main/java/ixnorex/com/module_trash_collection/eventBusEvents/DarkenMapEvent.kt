/*
 * A Boolean event whose class type, not its value, sets it apart from sibling events.
 */
package ixnorex.com.module_trash_collection.eventBusEvents

class DarkenMapEvent (value: Boolean): DefaultTruFalseEvent(value) {
}
