/*
 * Record for one defect, holding its GPS fix with accuracy and a separate map-entry position. It
 * is persisted through the static Database helper built on DbDefectsHandler. DefectValues and
 * appVersion carry the DbIgnore annotation.
 */
package ixnorex.com.module_defects.models.to_send;

import java.util.ArrayList;
import java.util.List;

import ixnorex.com.core.database.Anotation.DbIgnore;
import ixnorex.com.core.database.DatabaseTableLocalId;
import ixnorex.com.core.database.DatabaseTableLocalIdHelper;
import ixnorex.com.module_defects.database.DbDefectsHandler;

public class DefDefect extends DatabaseTableLocalId {
    public static DatabaseTableLocalIdHelper<DefDefect> Database
            = new DatabaseTableLocalIdHelper<DefDefect>(DbDefectsHandler.getInstance(), DefDefect.class);

    public String Guid;
    public int DefectId;
    public String CreatedDateTimeString;
    public int ActionId;
    public double LatitudeFromGps, LongitudeFromGps, LatitudeFromMapEntry, LongitudeFromMapEntry;
    public float AccuracyFromGps;
    public int defValuesSaved;

    /**
     * Starts as an empty list, so values can be appended without a null check.
     */
    @DbIgnore
    public List<DefValue> DefectValues = new ArrayList<DefValue>();

    @DbIgnore
    public String appVersion;
}
