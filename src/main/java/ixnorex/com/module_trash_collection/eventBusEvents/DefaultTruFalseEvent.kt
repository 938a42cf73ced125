/*
 * Abstract base that gives each subclass one read-only Boolean value, so subclasses here differ
 * only by type.
 */
package ixnorex.com.module_trash_collection.eventBusEvents

abstract class DefaultTruFalseEvent(val value: Boolean) {
}
