/*
 * Collection place model that can be checked in lists and placed on a map through IMapPosition.
 * toString can prefix the name with the last three characters of Number when the feature flag is
 * on; the helper fetches the places of one collection with an id filter and re-checks the id in
 * memory.
 */
package ixnorex.com.module_defects.models;

import java.util.ArrayList;
import java.util.List;

import ixnorex.com.core.database.Anotation.DbIgnore;
import ixnorex.com.core.database.DatabaseTableLocalId;
import ixnorex.com.core.database.DatabaseTableLocalIdHelper;
import ixnorex.com.core.database.DbHandler;
import ixnorex.com.core.interfaces.ICheckable;
import ixnorex.com.module_defects.business.Features;
import ixnorex.com.module_defects.database.DbDefectsHandler;
import ixnorex.com.module_defects.interfaces.IMapPosition;

public class L11CollectionPlace extends DatabaseTableLocalId implements ICheckable, IMapPosition {

    public static L11CollectionPlaceTableHelper Database = new L11CollectionPlaceTableHelper(DbDefectsHandler.getInstance(), L11CollectionPlace.class);


    public int ID_COLLECTION_PLACE;

    public int ID_COLLECTION_PLACE_ORIGINAL;

    public int ID_COLLECTION;

    public int ID_ADDRESS_COLLECTION_PLACE;

    public int ID_POLYGON;

    public int ID_IMPORT_SOURCE;

    public int ID_PROBLEM;

    public int CommentedBy;

    public String Number;

    public String Name;

    public double Latitide;

    public double Longitude;

    public String PhotoURL;

    public String PhotoGUID;

    public String Comment;

    public String LastSyncString;

    public String UpdatedDateString;


    @DbIgnore
    public boolean chooseFromMap;


    /**
     * Transient check state, kept out of Java serialization.
     */
    @DbIgnore
    public transient boolean isChecked;


    // -----------------------------------------------------------------------------------------------------------------------------------------

    @Override
    public String toString() {

        // The flag is read on every call, so the text changes as soon as the feature value does.
        if (Features.Companion.showCollectionPlaceNumberWithCollectionPlaceName())
        {
            // show collection place number with collection place name
            String number = this.Number;

            // Numbers that are null or shorter than three characters fall through to Name alone.
            if(number != null && number.length() >= 3)
            {
                // Example: Number "12345" and Name "Park" give "345", the platform line separator,
                // then "Park".
                return number.substring(number.length()-3) + System.getProperty("line.separator") + Name;
            }
        }

        return Name;
    }


    @Override
    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    @Override
    public boolean getChecked() {
        return isChecked;
    }

    /**
     * Maps the Latitide field onto the IMapPosition getter name.
     */
    @Override
    public double getLatitude() {
        return Latitide;
    }

    @Override
    public double getLongitude() {
        return Longitude;
    }

    @Override
    public boolean getRightStripVisible() {
        // Always false; the setter below discards its argument.
        return false;
    }

    @Override
    public void setRightStripVisible(boolean value) {
        // no action
    }


    public static class L11CollectionPlaceTableHelper extends DatabaseTableLocalIdHelper<L11CollectionPlace>{

        public L11CollectionPlaceTableHelper(DbHandler dbHandler, Class<L11CollectionPlace> clazz) {
            super(dbHandler, clazz);
        }

        public List<L11CollectionPlace> getByCollectionId(int idCollection)
        {
            // The id is an int, so the concatenated filter holds only digits and an optional minus
            // sign.
            List<L11CollectionPlace> places = get(" WHERE ID_COLLECTION = " + idCollection);
            List<L11CollectionPlace> result = new ArrayList<>();

            for(L11CollectionPlace collectionPlace : places)
            {
                // Only rows with exactly this ID_COLLECTION enter the new list, keeping the order
                // get returned.
                if (collectionPlace.ID_COLLECTION == idCollection)
                    result.add(collectionPlace);
            }

            return result;
        }


    }
}
