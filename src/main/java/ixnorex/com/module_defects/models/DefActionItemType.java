/*
 * Action item type model with a helper that finds a type by id and attaches its attributes.
 * getFirstByIdActionItemType walks the cache in order, stops at the first matching id, fills only
 * that type's attributes and returns it; with no match it returns null, which
 * DefActionItem.fillLists stores as is.
 */
package ixnorex.com.module_defects.models;

import java.util.List;

import ixnorex.com.core.database.DatabaseTableLocalId;
import ixnorex.com.core.database.DatabaseTableLocalIdHelper;
import ixnorex.com.core.database.DbHandler;
import ixnorex.com.module_defects.database.DbDefectsHandler;

public class DefActionItemType extends DatabaseTableLocalId {


    public static DefActionItemTypeTableHelper Database = new DefActionItemTypeTableHelper(DbDefectsHandler.getInstance(), DefActionItemType.class);


    public int IdActionItemType;

    public String SystemName;

    public String DefaultItemName;


    /**
     * Filled by fillLists; empty, not null, once filled, since the attribute lookup builds a new
     * list.
     */
    public List<DefActionItemTypeAttribute> DefActionItemTypeAttributes;


    // -----------------------------------------------------------------------------------------------------------------------------------------

    public static class DefActionItemTypeTableHelper extends DatabaseTableLocalIdHelper<DefActionItemType>{

        public DefActionItemTypeTableHelper(DbHandler dbHandler, Class<DefActionItemType> clazz) {
            super(dbHandler, clazz);
        }

        public DefActionItemType getFirstByIdActionItemType(int idActionItemType)
        {
            List<DefActionItemType> defActionItemTypes = Cache.get();

            for(DefActionItemType defActionItemType : defActionItemTypes)
            {
                // If two cached types share an id, only the earlier one is ever returned.
                if (defActionItemType.IdActionItemType  == idActionItemType) {
                    fillLists(defActionItemType);
                    return defActionItemType;
                }
            }

            return null;
        }


        public void fillLists(DefActionItemType defActionItemType)
        {
            defActionItemType.DefActionItemTypeAttributes = DefActionItemTypeAttribute.Database.getByIdActionItemType(defActionItemType.IdActionItemType);
        }
    }
}
