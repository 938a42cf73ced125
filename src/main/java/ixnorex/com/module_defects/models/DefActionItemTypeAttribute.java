/*
 * Attribute definition for an action item type, with a helper that lists the attributes of one
 * type. getByIdActionItemType scans every cached attribute and copies those with a matching
 * IdActionItemType into a new list in cache order; no match yields an empty list.
 * DefActionItemType.fillLists is the caller shown, run whenever a type is looked up.
 */
package ixnorex.com.module_defects.models;

import java.util.ArrayList;
import java.util.List;

import ixnorex.com.core.database.DatabaseTableLocalId;
import ixnorex.com.core.database.DatabaseTableLocalIdHelper;
import ixnorex.com.core.database.DbHandler;
import ixnorex.com.module_defects.database.DbDefectsHandler;

public class DefActionItemTypeAttribute extends DatabaseTableLocalId {


    public static DefActionItemTypeAttributeTableHelper Database = new DefActionItemTypeAttributeTableHelper(DbDefectsHandler.getInstance(), DefActionItemTypeAttribute.class);


    public int IdActionItemTypeAttribute;

    public int IdActionItemType;

    public String SystemName;

    public String Name;

    /**
     * Kept as a single raw string; nothing here splits or parses it.
     */
    public String ListOfValues;


    // -----------------------------------------------------------------------------------------------------------------------------------------

    public static class DefActionItemTypeAttributeTableHelper extends DatabaseTableLocalIdHelper<DefActionItemTypeAttribute>{

        public DefActionItemTypeAttributeTableHelper(DbHandler dbHandler, Class<DefActionItemTypeAttribute> clazz) {
            super(dbHandler, clazz);
        }

        public List<DefActionItemTypeAttribute> getByIdActionItemType(int idActionItemType)
        {
            List<DefActionItemTypeAttribute> defActionItemTypeAttributes = Cache.get();
            List<DefActionItemTypeAttribute> result = new ArrayList<>();

            for(DefActionItemTypeAttribute defActionItemTypeAttribute : defActionItemTypeAttributes)
            {
                // Exact int match; the loop never stops early, so cost grows with the whole cache
                // size.
                if (defActionItemTypeAttribute.IdActionItemType == idActionItemType) {
                    result.add(defActionItemTypeAttribute);
                }
            }

            return result;
        }
    }
}
