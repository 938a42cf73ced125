/*
 * A Boolean event that inherits its single value from DefaultTruFalseEvent and adds nothing.
 */
package ixnorex.com.module_trash_collection.eventBusEvents

class FollowMeChangedEvent (value: Boolean): DefaultTruFalseEvent(value) {

}
