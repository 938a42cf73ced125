/*
 * Declares three shared storage accessors for the trash-collection module: the last chosen
 * collection Rz string, plus an integer sort type and a boolean sort direction for the collection
 * detail table. Each key carries the class name as a prefix.
 */
package ixnorex.com.module_trash_collection.helpers;

import ixnorex.com.core.helpers.Storage.helpers.BoolValueStorageHelper;
import ixnorex.com.core.helpers.Storage.helpers.IntValueStorageHelper;
import ixnorex.com.core.helpers.Storage.helpers.StringValueStorageHelper;

public class StorageHelperTrash {

    public static StringValueStorageHelper LastChosenCollectionRz = new StringValueStorageHelper("StorageHelperTrash-LastChosenCollectionRz");
    public static IntValueStorageHelper CollectionDetailTableSortType = new IntValueStorageHelper("StorageHelperTrash-CollectionDetailTableSortType");
    public static BoolValueStorageHelper CollectionDetailTableSortDirection = new BoolValueStorageHelper("StorageHelperTrash-CollectionDetailTableSortDirection");
}
