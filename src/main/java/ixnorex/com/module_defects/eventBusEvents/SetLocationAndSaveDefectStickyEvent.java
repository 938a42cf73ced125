/*
 * Field-less event; subscribers select it purely by its class.
 */
package ixnorex.com.module_defects.eventBusEvents;

public class SetLocationAndSaveDefectStickyEvent {
}
