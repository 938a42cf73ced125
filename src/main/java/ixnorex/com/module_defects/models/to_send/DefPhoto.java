/*
 * Record for one photo linked to a defect through local_defect_id. Its helper subclass adds a
 * lookup of every photo stored for a given local defect id.
 */
package ixnorex.com.module_defects.models.to_send;

import java.util.List;

import ixnorex.com.core.database.DatabaseTableLocalId;
import ixnorex.com.core.database.DatabaseTableLocalIdHelper;
import ixnorex.com.core.database.DbHandler;
import ixnorex.com.module_defects.database.DbDefectsHandler;

public class DefPhoto extends DatabaseTableLocalId {

    /**
     * Typed as the subclass rather than the generic helper so that getByLocalDefectId can be
     * called through DefPhoto.Database.
     */
    public static DefPhotoTableHelper Database = new DefPhotoTableHelper(DbDefectsHandler.getInstance(), DefPhoto.class);

    public long local_defect_id;
    public int ActionItemTypeId;
    public int ActionItemId;
    public String ActionItemName;
    public String CreatedDateTimeString;
    public int uploaded;
    public String photoFileName;
    public int DefectId;

    public static class DefPhotoTableHelper extends DatabaseTableLocalIdHelper<DefPhoto> {

        public DefPhotoTableHelper(DbHandler dbHandler, Class<DefPhoto> clazz) {
            super(dbHandler, clazz);
        }

        public List<DefPhoto> getByLocalDefectId(long id) {
            // The long id is concatenated as a bare number. For example, id 42 yields " WHERE
            // local_defect_id = 42".
            return get(" WHERE local_defect_id = " + id);
        }
    }
}
