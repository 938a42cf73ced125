/*
 * Base SQLite helper that owns one DatabaseORM bound to itself and offers raw SQL, insert, update,
 * select and column-check helpers. Every write opens the writable database, and insert and execute
 * run inside their own transaction. Failures are logged rather than thrown, so callers detect them
 * only through return values.
 */
package ixnorex.com.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public abstract class DbHandler extends SQLiteOpenHelper {

    private static String TAG = "DbHandler";

    protected DatabaseORM databaseORM = null;

    /**
     * Passes a null cursor factory, then builds the ORM with this handler as its owner.
     */
    protected DbHandler(Context context, String name, int newVersion) {
        super(context, name,null, newVersion);
        databaseORM = new DatabaseORM(this);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        Log.e(TAG, "onCreate");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        if(oldVersion!=newVersion)
        {
            onCreate(db);
        }
    }

    public DatabaseORM getORM() {
        return this.databaseORM;
    }

    /**
     * An SQLException is logged and swallowed; since the transaction is then never marked
     * successful, endTransaction rolls the statement back.
     */
    public void executeSql(String sql) {

        SQLiteDatabase sqldb = this.getWritableDatabase();
        try {
            sqldb.beginTransaction();
            sqldb.execSQL(sql);
            sqldb.setTransactionSuccessful();
        } catch (SQLException e) {
            Log.d("SQL", "Error " + sql);
        } finally {
            sqldb.endTransaction();
            // End the transaction.
        }

    }

    /**
     * No where-arguments are passed, so the Where text must already contain literal values; the
     * result is the number of rows changed.
     */
    public int UpdateTable(String tableName, ContentValues newValue, String Where){
        return this.getWritableDatabase().update(tableName, newValue, Where, null);
    }

    /**
     * Returns -1 when the insert throws, because Rowid keeps its initial value and the rolled-back
     * transaction writes nothing.
     */
    public Long InsertTable(String TableName, ContentValues newValue){

        Long Rowid = -1l;
        SQLiteDatabase sqldb = this.getWritableDatabase();
        // Begin the transaction
        sqldb.beginTransaction();
        try {
            Rowid = sqldb.insertOrThrow(TableName, null, newValue);
            // The transaction is committed only if it is marked successful.
            // On error an exception is thrown and caught in the "catch" block below.
            // If the record is successfully inserted, set the transaction as
            // successful.
            sqldb.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
            Log.d(getClass().getName(), "Error while trying to get posts from database");
        } finally {
            // End the transaction.
            sqldb.endTransaction();
        }
        return Rowid;
    }

    /**
     * Maps every row from the first onward through the callback; an exception stops the loop, and
     * the rows collected so far are still returned, so a failure can give a partial list. A query
     * with no rows gives an empty list.
     */
    public <T> List<T> Select(Class<T> c, String sql, ISqlGetObjectFromCursor getObjectFromCursor){
        List<T> result = new ArrayList<T>();
        Cursor cursor = this.getReadableDatabase().rawQuery(sql, null);
        try {
            if (cursor.moveToFirst()) {

                do {
                    result.add((T) getObjectFromCursor.GetObjectFromCursor(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.d(getClass().getName(), "Error while trying to get posts from database");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;

    }

    /**
     * Reads only the column header of a one-row query; getColumnIndex gives -1 for an absent
     * column, and any error, such as a missing table, also yields false.
     */
    protected boolean checkColumnExists(SQLiteDatabase db, String tableName, String columnToCheck) {
        Cursor cursor = null;
        boolean result = false;
        try {
            cursor = db.rawQuery("Select * from " + tableName + " limit 1", null);
            int index = cursor.getColumnIndex(columnToCheck);
            if (index != -1) result = true;
        } catch (Exception e) {
        } finally {
            if (cursor != null)
                try {
                    cursor.close();
                } catch (Exception ex) {
                }
        }
        return result;
    }


}
