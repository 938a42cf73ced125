/*
 * Data-free event; posting it is the whole message, matched by type.
 */
package ixnorex.com.module_defects.eventBusEvents;

public class EmptyDefectActionSelectedEvent {
}
