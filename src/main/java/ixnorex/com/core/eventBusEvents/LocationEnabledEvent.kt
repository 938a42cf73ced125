/*
 * Field-less marker class; only its type distinguishes it from LocationDisabledEvent.
 */
package ixnorex.com.core.eventBusEvents

class LocationEnabledEvent
