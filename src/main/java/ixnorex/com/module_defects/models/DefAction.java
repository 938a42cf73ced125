/*
 * Defect action model with a table helper whose get() returns every cached action with its items
 * attached. Filling chains downward: each action gets its items, each item its list values,
 * configurations and type, and each type its attributes, so one get() call loads the whole tree
 * from the caches.
 */
package ixnorex.com.module_defects.models;

import java.util.List;

import ixnorex.com.core.database.DatabaseTableLocalId;
import ixnorex.com.core.database.DatabaseTableLocalIdHelper;
import ixnorex.com.core.database.DbHandler;
import ixnorex.com.module_defects.database.DbDefectsHandler;

public class DefAction extends DatabaseTableLocalId {

    /**
     * Built once at class load, bound to the DbDefectsHandler singleton.
     */
    public static DefActionTableHelper Database = new DefActionTableHelper(DbDefectsHandler.getInstance(), DefAction.class);


    public int IdAction;

    public String SystemName;

    public String DisplayText;

    public String Note;

    public int IdMapObject;

    public int Order;

    public int CreatedBy;

    public int EditedBy;


    public List<DefActionItem> DefActionItems;


    // -----------------------------------------------------------------------------------------------------------------------------------------

    @Override
    public String toString() {
        // Text form is DisplayText alone, null if that field is null.
        return DisplayText;
    }


    public static class DefActionTableHelper extends DatabaseTableLocalIdHelper<DefAction>{

        public DefActionTableHelper(DbHandler dbHandler, Class<DefAction> clazz) {
            super(dbHandler, clazz);
        }

        @Override
        public List<DefAction> get()
        {
            List<DefAction> defActions = Cache.get();

            for(DefAction DefAction : defActions)
                fillLists(DefAction);

            return defActions;
        }


        public void fillLists(DefAction DefAction)
        {
            // Replaces any earlier list, matching on IdAction, so IdAction must already be set.
            DefAction.DefActionItems = DefActionItem.Database.getByIdAction(DefAction.IdAction);
        }

    }
}
