/*
 * Action item model whose helper picks the items of one action from the cache and fills each with
 * its list values, configurations and type. getByIdAction scans every cached item, fills only the
 * matches and returns them in cache order in a new list, empty when no item matches.
 */
package ixnorex.com.module_defects.models;

import java.util.ArrayList;
import java.util.List;

import ixnorex.com.core.database.DatabaseTableLocalId;
import ixnorex.com.core.database.DatabaseTableLocalIdHelper;
import ixnorex.com.core.database.DbHandler;
import ixnorex.com.module_defects.database.DbDefectsHandler;

public class DefActionItem extends DatabaseTableLocalId {


    public static DefActionItemTableHelper Database = new DefActionItemTableHelper(DbDefectsHandler.getInstance(), DefActionItem.class);


    public int IdActionItem;

    public int IdAction;

    public String Name;

    public int IdActionItemType;

    public int Order;


    /**
     * Both lists are set by fillLists and are empty, not null, after it runs.
     */
    public List<DefActionItemListValue> DefActionItemListValues;

    public List<DefActionItemConfiguration> DefActionItemConfigurations;

    /**
     * Set by fillLists; null when no cached type has this IdActionItemType.
     */
    public DefActionItemType DefActionItemType_2;


    // -----------------------------------------------------------------------------------------------------------------------------------------

    public static class DefActionItemTableHelper extends DatabaseTableLocalIdHelper<DefActionItem>{

        public DefActionItemTableHelper(DbHandler dbHandler, Class<DefActionItem> clazz) {
            super(dbHandler, clazz);
        }

        public List<DefActionItem> getByIdAction(int idAction)
        {
            List<DefActionItem> DefActionItems = Cache.get();
            List<DefActionItem> result = new ArrayList<>();

            for(DefActionItem DefActionItem : DefActionItems)
            {
                // Items of other actions are skipped and left unfilled.
                if (DefActionItem.IdAction == idAction) {
                    fillLists(DefActionItem);
                    result.add(DefActionItem);
                }
            }

            return result;
        }


        /**
         * Three lookups keyed by this item's ids; the type lookup also fills the type's
         * attributes.
         */
        public void fillLists(DefActionItem DefActionItem)
        {
            DefActionItem.DefActionItemListValues = DefActionItemListValue.Database.getByIdActionItem(DefActionItem.IdActionItem);
            DefActionItem.DefActionItemConfigurations = DefActionItemConfiguration.Database.getByIdActionItem(DefActionItem.IdActionItem);
            DefActionItem.DefActionItemType_2 = DefActionItemType.Database.getFirstByIdActionItemType(DefActionItem.IdActionItemType);
        }

    }
}
