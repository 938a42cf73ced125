/*
 * Record for one value entered for an action item of a defect, linked to that defect by
 * local_defect_id and persisted through the static Database helper on DbDefectsHandler.
 */
package ixnorex.com.module_defects.models.to_send;

import ixnorex.com.core.database.DatabaseTableLocalId;
import ixnorex.com.core.database.DatabaseTableLocalIdHelper;
import ixnorex.com.module_defects.database.DbDefectsHandler;

public class DefValue extends DatabaseTableLocalId {

    public static DatabaseTableLocalIdHelper<DefValue> Database
            = new DatabaseTableLocalIdHelper<DefValue>(DbDefectsHandler.getInstance(), DefValue.class);
    public long local_defect_id;
    public int ActionItemId;
    /**
     * Held as a string whatever the item type id is.
     */
    public String Value;
    public String ActionItemName;
    public int ActionItemTypeId;
}
