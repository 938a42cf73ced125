/*
 * Replaces the locally stored defect-action setup and L11 collections with the contents of a sync
 * model, and reads the actions back. `saveDefData` picks which of the two save paths to run. Each
 * path first gathers the nested child objects into one flat list per table. It then deletes every
 * existing row in each table before inserting the new lists, so a sync is a full replacement
 * rather than a merge.
 */
package ixnorex.com.module_defects.database;

import java.util.ArrayList;
import java.util.List;

import ixnorex.com.module_defects.models.DefAction;
import ixnorex.com.module_defects.models.DefActionItem;
import ixnorex.com.module_defects.models.DefActionItemConfiguration;
import ixnorex.com.module_defects.models.DefActionItemListValue;
import ixnorex.com.module_defects.models.DefActionItemType;
import ixnorex.com.module_defects.models.DefActionItemTypeAttribute;
import ixnorex.com.module_defects.models.DefSyncModel;
import ixnorex.com.module_defects.models.L11Collection;
import ixnorex.com.module_defects.models.L11CollectionPlace;

public class DbDataProvider {
  public static void saveDefData(DefSyncModel defSyncModel){
    if (defSyncModel == null) {
      return;
    }

    // A null action list leaves every action table untouched. An empty list still runs the save
    // and clears all six tables.
    if(defSyncModel.DefActions != null) {
      saveDefectActionsIntoDb(defSyncModel.DefActions);
    }

    // L11 collections are replaced only when the list has entries, so an empty list keeps whatever
    // collections are already stored.
    if(defSyncModel.L11CollectionsDto != null && defSyncModel.L11CollectionsDto.size() > 0) {
      saveL11Collections(defSyncModel.L11CollectionsDto);
    }
  }

  /**
   * Places are gathered from every collection before anything is deleted. Each collection's place
   * list must be non-null, because `addAll` throws on null. Collections are inserted before their
   * places; for example, collections holding 3 and 2 places produce 5 place rows.
   */
  public static void saveL11Collections(List<L11Collection> collections) {
    List<L11CollectionPlace> collectionPlaces = new ArrayList<>();
    for (L11Collection collection : collections) {
      collectionPlaces.addAll(collection.getL11CollectionPlaces());
    }
    deleteL11Collections();
    L11Collection.Database.insert(collections);
    L11CollectionPlace.Database.insert(collectionPlaces);
  }

  public static List<DefAction> getActionsFromDb(){
    return DefAction.Database.get();
  }

  /**
   * Clears both collection tables together. `saveL11Collections` relies on this to avoid mixing
   * old places with new collections.
   */
  public static void deleteL11Collections(){
    L11Collection.Database.deleteAll();
    L11CollectionPlace.Database.deleteAll();
  }

  /**
   * Walks action → item → list values, configurations and optional type → type attributes,
   * gathering each level into its own list. Each action's item list and each item's child lists
   * must be non-null. For example, one action with two items, one of which has a type with 4
   * attributes, gives 2 item rows, 1 type row and 4 attribute rows.
   */
  private static void saveDefectActionsIntoDb(List<DefAction> defActions){
    List<DefActionItem> defActionItems = new ArrayList<>();
    List<DefActionItemListValue> defActionItemListValues = new ArrayList<>();
    List<DefActionItemConfiguration> defActionItemConfigurations = new ArrayList<>();
    List<DefActionItemType> defActionItemTypes = new ArrayList<>();
    List<DefActionItemTypeAttribute> defActionItemTypeAttributes = new ArrayList<>();

    for (DefAction action : defActions) {
      for (DefActionItem dai : action.DefActionItems) {
        defActionItems.add(dai);
        for (DefActionItemListValue daili_value : dai.DefActionItemListValues)
          defActionItemListValues.add(daili_value);
        for (DefActionItemConfiguration daic : dai.DefActionItemConfigurations)
          defActionItemConfigurations.add(daic);

        // Items without a type add no type row and none of the attribute rows that would hang off
        // it.
        if (dai.DefActionItemType_2 != null)
        {
          defActionItemTypes.add(dai.DefActionItemType_2);
          for (DefActionItemTypeAttribute daita : dai.DefActionItemType_2.DefActionItemTypeAttributes)
            defActionItemTypeAttributes.add(daita);
        }
      }
    }

    //Action
    DefAction.Database.deleteAll();
    // Tables are cleared and refilled from parent to child. All six are rewritten even when a
    // flattened list is empty.
    DefAction.Database.insert(defActions);

    //ActionItem
    DefActionItem.Database.deleteAll();
    DefActionItem.Database.insert(defActionItems);

    //ActionItemListValue
    DefActionItemListValue.Database.deleteAll();
    DefActionItemListValue.Database.insert(defActionItemListValues);

    //ActionItemConfiguration
    DefActionItemConfiguration.Database.deleteAll();
    DefActionItemConfiguration.Database.insert(defActionItemConfigurations);

    //ActionItemType
    DefActionItemType.Database.deleteAll();
    DefActionItemType.Database.insert(defActionItemTypes);

    //ActionItemTypeAttribute
    DefActionItemTypeAttribute.Database.deleteAll();
    DefActionItemTypeAttribute.Database.insert(defActionItemTypeAttributes);

  }
}
