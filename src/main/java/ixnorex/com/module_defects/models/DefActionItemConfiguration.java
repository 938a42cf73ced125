/*
 * Configuration entry of an action item, pairing a SystemName with a Value, with a helper that
 * returns the entries of one item. getByIdActionItem scans all cached rows linearly and copies
 * matches in cache order into a new list, so an item without entries gets an empty list.
 */
package ixnorex.com.module_defects.models;

import java.util.ArrayList;
import java.util.List;

import ixnorex.com.core.database.DatabaseTableLocalId;
import ixnorex.com.core.database.DatabaseTableLocalIdHelper;
import ixnorex.com.core.database.DbHandler;
import ixnorex.com.module_defects.database.DbDefectsHandler;

public class DefActionItemConfiguration extends DatabaseTableLocalId {


   /**
    * Shared static helper bound to the DbDefectsHandler singleton; DefActionItem.fillLists reaches
    * configurations through it.
    */
   public static DefActionItemConfigurationTableHelper Database = new DefActionItemConfigurationTableHelper(DbDefectsHandler.getInstance(), DefActionItemConfiguration.class);


   public int IdActionItemConfiguration;

   public int IdActionItem;

   public String SystemName;

   public String Value;


   // -----------------------------------------------------------------------------------------------------------------------------------------

   public static class DefActionItemConfigurationTableHelper extends DatabaseTableLocalIdHelper<DefActionItemConfiguration>{

      public DefActionItemConfigurationTableHelper(DbHandler dbHandler, Class<DefActionItemConfiguration> clazz) {
         super(dbHandler, clazz);
      }

      public List<DefActionItemConfiguration> getByIdActionItem(int idActionItem)
      {
         List<DefActionItemConfiguration> DefActionItemConfigurations = Cache.get();
         List<DefActionItemConfiguration> result = new ArrayList<>();

         for(DefActionItemConfiguration DefActionItemConfiguration : DefActionItemConfigurations)
         {
            // Plain equality on IdActionItem; duplicates in the cache would all be returned.
            if (DefActionItemConfiguration.IdActionItem == idActionItem) {
               result.add(DefActionItemConfiguration);
            }
         }

         return result;
      }
   }
}
