/*
 * Collection model that can be checked through ICheckable and loads its places lazily. Its
 * helper's get() returns the cached collections without filling anything; places come later
 * through getL11CollectionPlaces, which queries once by ID_COLLECTION and keeps the list on the
 * object, so later calls reuse it until the field is reset to null.
 */
package ixnorex.com.module_defects.models;

import java.util.List;

import org.joda.time.DateTime;

import ixnorex.com.core.database.Anotation.DbIgnore;
import ixnorex.com.core.database.DatabaseTableLocalId;
import ixnorex.com.core.database.DatabaseTableLocalIdHelper;
import ixnorex.com.core.database.DbHandler;
import ixnorex.com.core.helpers.DateTimeUtils;
import ixnorex.com.core.interfaces.ICheckable;
import ixnorex.com.module_defects.database.DbDefectsHandler;

public class L11Collection extends DatabaseTableLocalId implements ICheckable {

    /**
     * Static helper bound to the DbDefectsHandler singleton at class load.
     */
    public static L11CollectionTableHelper Database = new L11CollectionTableHelper(DbDefectsHandler.getInstance(), L11Collection.class);


    public int ID_COLLECTION;

    public String CollectionNumber;

    public String CollectionDate;

    public String WatchFrom;

    public String WatchTo;

    public int ID_COLLECTION_TYPE;

    public String VehicleRZ;


    public List<L11CollectionPlace> L11CollectionPlaces; //just for getter without eager fetch


    /**
     * Transient selection state, skipped by Java serialization.
     */
    @DbIgnore
    public transient boolean isChecked;


    // -----------------------------------------------------------------------------------------------------------------------------------------

    @Override
    public String toString() {
        return CollectionNumber;
    }


    @Override
    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    @Override
    public boolean getChecked() {
        return isChecked;
    }

    @Override
    public boolean getRightStripVisible() {
        return false;
    }

    @Override
    public void setRightStripVisible(boolean value) {
        // no action
    }


    /**
     * Parses the stored string on every call; nothing is cached.
     */
    public DateTime getWatchFrom()
    {
        return DateTimeUtils.INSTANCE.parseDateTime(WatchFrom);
    }


    public DateTime getWatchTo()
    {
        return DateTimeUtils.INSTANCE.parseDateTime(WatchTo);
    }


    public List<L11CollectionPlace> getL11CollectionPlaces()
    {
        // The first call queries; the lookup builds a new list, never null, so the field stays set
        // afterwards.
        if (L11CollectionPlaces == null)
            L11CollectionPlaces = L11CollectionPlace.Database.getByCollectionId(this.ID_COLLECTION);

        return L11CollectionPlaces;
    }


    public static class L11CollectionTableHelper extends DatabaseTableLocalIdHelper<L11Collection>{

        public L11CollectionTableHelper(DbHandler dbHandler, Class<L11Collection> clazz) {
            super(dbHandler, clazz);
        }

        @Override
        public List<L11Collection> get()
        {
            // Unlike DefAction's helper, no child lists are filled here, which keeps places
            // unloaded until asked for.
            return Cache.get();
        }
    }
}
