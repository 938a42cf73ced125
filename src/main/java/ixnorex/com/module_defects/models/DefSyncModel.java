/*
 * Holder pairing lists of collections and defect actions in one object.
 */
package ixnorex.com.module_defects.models;

import java.util.List;

public class DefSyncModel {

    public List<L11Collection> L11CollectionsDto;

    public List<DefAction> DefActions;

}
