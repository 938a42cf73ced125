/*
 * Maps the cursor's current row to one object; DbHandler.Select calls it once per row.
 */
package ixnorex.com.core.database;

import android.database.Cursor;

public interface ISqlGetObjectFromCursor<T> {
        T GetObjectFromCursor(Cursor cursor);
}
