/*
 * Marker event without data; subscribers react to its class alone.
 */
package ixnorex.com.module_defects.eventBusEvents;

public class DefectSavedEvent {
}
