/*
 * Builds SQL text and ContentValues from a model class by reflection and runs them through the
 * DbHandler's databases. getColumnFields decides which fields count as columns, and every method
 * builds on that list. The create script leaves out fields marked
 * DbDontCreateTableColumnButLoadFromView, and writes also leave out DbAutoincrement fields. Reads
 * fill every listed field that the cursor has a column for, so view-only columns are loaded when
 * the read goes to the view named by DbGetDataFromView. Insert, update, delete and the create
 * script use the table name; only getFromDb reads from the view.
 */
package ixnorex.com.core.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import ixnorex.com.core.database.Anotation.DbAutoincrement;
import ixnorex.com.core.database.Anotation.DbDontCreateTableColumnButLoadFromView;
import ixnorex.com.core.database.Anotation.DbGetDataFromView;
import ixnorex.com.core.database.Anotation.DbIgnore;
import ixnorex.com.core.database.Anotation.DbPrimaryKey;
import ixnorex.com.core.database.Anotation.DbTableName;

/**
 * Maps the public scalar fields of a model (int, long, boolean, float, double, String and their
 * boxes; inherited ones first) to the columns of one table named after the class. Static fields,
 * fields marked DbIgnore and fields of other types are not stored. Values are written through
 * ContentValues; a where clause is the caller's SQL.
 */
public class DatabaseORM {

    private static final String TAG = "DatabaseORM";

    /**
     * The databases are asked for on each call; none is kept here.
     */
    private final DbHandler dbHandler;

    public DatabaseORM(DbHandler dbHandler) {
        this.dbHandler = dbHandler;
    }

    public String getTableName(Class<?> type) {
        DbTableName tableName = type.getAnnotation(DbTableName.class);
        // An annotation with an empty name falls back to the simple class name.
        return tableName != null && !tableName.name().isEmpty() ? tableName.name() : type.getSimpleName();
    }

    public String getTableOrViewName(Class<?> type) {
        DbGetDataFromView view = type.getAnnotation(DbGetDataFromView.class);
        // Only reads use this name; writes and the create script go to the table.
        return view != null ? view.name() : getTableName(type);
    }

    public String getCreateScript(Class<?> type) {
        // Example: a class Item with @DbPrimaryKey @DbAutoincrement public int Id and public
        // String Name gives "CREATE TABLE [Item] ([Id] INTEGER PRIMARY KEY AUTOINCREMENT, [Name]
        // TEXT)".
        StringBuilder sb = new StringBuilder("CREATE TABLE [" + getTableName(type) + "] (");
        boolean first = true;
        for (Field field : getColumnFields(type)) {
            // Such fields get no table column.
            if (field.isAnnotationPresent(DbDontCreateTableColumnButLoadFromView.class)) continue;
            if (!first) sb.append(", ");
            first = false;
            sb.append('[').append(field.getName()).append("] ").append(getSqlType(field.getType()));
            if (field.isAnnotationPresent(DbPrimaryKey.class)) sb.append(" PRIMARY KEY");
            if (field.isAnnotationPresent(DbAutoincrement.class)) sb.append(" AUTOINCREMENT");
        }
        return sb.append(")").toString();
    }

    /**
     * where carries its own "WHERE" or is blank.
     */
    public <T> List<T> getFromDb(Class<T> type, String where) {
        // Example: getFromDb(Item.class, "WHERE Id = 3") runs "SELECT * FROM [Item] WHERE Id = 3";
        // a null where appends nothing.
        return getFromDbBySql(type, "SELECT * FROM [" + getTableOrViewName(type) + "] " + (where == null ? "" : where));
    }

    public <T> List<T> getFromDbBySql(Class<T> type, String sql) {
        List<T> result = new ArrayList<>();
        List<Field> fields = getColumnFields(type);
        try (Cursor cursor = dbHandler.getReadableDatabase().rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                // The model needs a no-argument constructor; if construction or a field write
                // fails, the error is logged and the rows read so far are returned.
                T item = type.getDeclaredConstructor().newInstance();
                for (Field field : fields) {
                    // Columns are matched by field name; a field with no matching column (index
                    // -1) keeps its constructor value.
                    int index = cursor.getColumnIndex(field.getName());
                    if (index >= 0) readColumn(cursor, index, item, field);
                }
                result.add(item);
            }
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "getFromDbBySql " + sql, e);
        }
        return result;
    }

    public <T> Long insert(Class<T> type, T item) {
        // SQLiteDatabase.insert gives the new row id, or -1 when the row could not be inserted.
        return dbHandler.getWritableDatabase().insert("[" + getTableName(type) + "]", null, toContentValues(type, item));
    }

    public <T> void insertList(Class<T> type, List<T> items) {
        SQLiteDatabase db = dbHandler.getWritableDatabase();
        // All rows commit together only after the loop ends; an exception rolls them all back
        // because setTransactionSuccessful is then never reached. insert reports a failed row with
        // -1 rather than throwing, so that row is skipped while the rest still commit.
        db.beginTransaction();
        try {
            for (T item : items) {
                db.insert("[" + getTableName(type) + "]", null, toContentValues(type, item));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * whereClause comes without "WHERE".
     */
    public <T> void update(Class<T> type, T item, String whereClause) {
        // Every stored field is written, not just changed ones, and no arguments are bound, so
        // values in the clause must be in its text.
        dbHandler.getWritableDatabase().update("[" + getTableName(type) + "]", toContentValues(type, item), whereClause, null);
    }

    public void delete(Class<?> type) {
        // An empty where deletes every row of the table.
        delete(type, "");
    }

    /**
     * where carries its own "WHERE" or is blank.
     */
    public void delete(Class<?> type, String where) {
        dbHandler.getWritableDatabase().execSQL("DELETE FROM [" + getTableName(type) + "] " + (where == null ? "" : where));
    }

    private <T> ContentValues toContentValues(Class<T> type, T item) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : getColumnFields(type)) {
                // Autoincrement columns are left out so SQLite assigns the key; view-only fields
                // have no table column to write.
                if (field.isAnnotationPresent(DbAutoincrement.class)
                        || field.isAnnotationPresent(DbDontCreateTableColumnButLoadFromView.class)) continue;
                Object value = field.get(item);
                String column = "[" + field.getName() + "]"; // bracketed: a column may be a keyword ([Order])
                // Booleans are stored as 1 or 0, which readColumn turns back with its != 0 test;
                // String is the only other type isScalar lets through, and it is stored as text.
                if (value == null) values.putNull(column);
                else if (value instanceof Boolean) values.put(column, (Boolean) value ? 1 : 0);
                else if (value instanceof Integer) values.put(column, (Integer) value);
                else if (value instanceof Long) values.put(column, (Long) value);
                else if (value instanceof Float) values.put(column, (Float) value);
                else if (value instanceof Double) values.put(column, (Double) value);
                else values.put(column, value.toString());
            }
        } catch (IllegalAccessException e) {
            // Values gathered before the failure are still returned.
            Log.e(TAG, "toContentValues", e);
        }
        return values;
    }

    private static void readColumn(Cursor cursor, int index, Object item, Field field) throws IllegalAccessException {
        Class<?> t = field.getType();
        if (cursor.isNull(index)) {
            // A primitive field cannot hold null, so on SQL NULL it keeps its constructor value.
            if (!t.isPrimitive()) field.set(item, null);
        } else if (t == int.class || t == Integer.class) field.set(item, cursor.getInt(index));
        else if (t == long.class || t == Long.class) field.set(item, cursor.getLong(index));
        else if (t == boolean.class || t == Boolean.class) field.set(item, cursor.getInt(index) != 0);
        else if (t == float.class || t == Float.class) field.set(item, cursor.getFloat(index));
        else if (t == double.class || t == Double.class) field.set(item, cursor.getDouble(index));
        else field.set(item, cursor.getString(index));
    }

    private static String getSqlType(Class<?> t) {
        // Booleans, ints and longs all become INTEGER columns.
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) return "REAL";
        if (t == String.class) return "TEXT";
        return "INTEGER";
    }

    private static boolean isScalar(Class<?> t) {
        // These are exactly the types readColumn and toContentValues convert.
        return t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == boolean.class || t == Boolean.class || t == float.class || t == Float.class
                || t == double.class || t == Double.class || t == String.class;
    }

    /**
     * The stored fields, those of the base classes first.
     */
    private static List<Field> getColumnFields(Class<?> type) {
        List<Class<?>> hierarchy = new ArrayList<>();
        // Each class is inserted at the front, so the list runs from the topmost base class down
        // to type, e.g. Item extends Base gives [Base, Item].
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) hierarchy.add(0, c);

        List<Field> fields = new ArrayList<>();
        for (Class<?> c : hierarchy) {
            // Within one class the order is that of getDeclaredFields, which Java does not
            // specify.
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isPublic(modifiers) || Modifier.isStatic(modifiers) || field.isSynthetic()
                        || field.isAnnotationPresent(DbIgnore.class) || !isScalar(field.getType())) continue;
                fields.add(field);
            }
        }
        return fields;
    }
}
