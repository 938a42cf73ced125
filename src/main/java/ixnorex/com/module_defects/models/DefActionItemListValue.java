/*
 * Selectable list value of an action item, carrying an in-memory checked flag for ICheckable and a
 * helper that returns the values of one item. toString adds a fixed prefix to Value when the value
 * is both flagged ShowIfAlreadyUsed and marked alreadyUsed, so the displayed text differs for
 * reused values.
 */
package ixnorex.com.module_defects.models;

import java.util.ArrayList;
import java.util.List;

import ixnorex.com.core.database.Anotation.DbIgnore;
import ixnorex.com.core.database.DatabaseTableLocalId;
import ixnorex.com.core.database.DatabaseTableLocalIdHelper;
import ixnorex.com.core.database.DbHandler;
import ixnorex.com.core.interfaces.ICheckable;
import ixnorex.com.module_defects.database.DbDefectsHandler;

public class DefActionItemListValue extends DatabaseTableLocalId implements ICheckable {


    public static DefActionItemListValueTableHelper Database = new DefActionItemListValueTableHelper(DbDefectsHandler.getInstance(), DefActionItemListValue.class);


    public int IdActionItemListValue;

    public int IdActionItem;

    public String Value;

    public boolean ShowIfAlreadyUsed;

    public boolean alreadyUsed;

    public int Order;

    public int IdOldListValue;


    /**
     * Transient, so Java serialization and serializers honouring transient skip this state.
     */
    @DbIgnore
    public transient boolean isChecked;


    @Override
    public String toString() {

        // Both flags must be true: ShowIfAlreadyUsed true with alreadyUsed false returns Value
        // unchanged.
        if (ShowIfAlreadyUsed && alreadyUsed)
            return "ppp" + Value;
        else
            return Value;
    }


    // -----------------------------------------------------------------------------------------------------------------------------------------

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
        // Fixed false, and the setter below ignores its argument, so list values never report a
        // right strip.
        return false;
    }

    @Override
    public void setRightStripVisible(boolean value) {
        //no action needed here
    }


    public static class DefActionItemListValueTableHelper extends DatabaseTableLocalIdHelper<DefActionItemListValue>{

        public DefActionItemListValueTableHelper(DbHandler dbHandler, Class<DefActionItemListValue> clazz) {
            super(dbHandler, clazz);
        }

        public List<DefActionItemListValue> getByIdActionItem(int idActionItem)
        {
            // Linear scan of every cached value; matches keep cache order in a new list, empty if
            // none.
            List<DefActionItemListValue> defActionItemListValues = Cache.get();
            List<DefActionItemListValue> result = new ArrayList<>();

            for(DefActionItemListValue DefActionItemListValue : defActionItemListValues)
            {
                if (DefActionItemListValue.IdActionItem == idActionItem) {
                    result.add(DefActionItemListValue);
                }
            }

            return result;
        }
    }
}
