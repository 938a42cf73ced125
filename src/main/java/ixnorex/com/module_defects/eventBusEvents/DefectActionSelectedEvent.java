/*
 * Event carrying one selected DefAction; the field is assigned only in the constructor, so
 * receivers read it unchanged.
 */
package ixnorex.com.module_defects.eventBusEvents;

import ixnorex.com.module_defects.models.DefAction;

public class DefectActionSelectedEvent {

    private DefAction defAction;

    public DefectActionSelectedEvent(DefAction defAction) {
        this.defAction = defAction;
    }

    public DefAction getDefAction() {
        return defAction;
    }
}
