/*
 * Read-only counterpart of DatabaseTableLocalIdHelper for any class: it forwards name lookups and
 * queries to the handler's ORM, with no write methods and no cache.
 */
package ixnorex.com.core.database;

import java.util.List;

public class DatabaseViewHelper<T> {
    protected final Class<T> type;
    private final DbHandler dbHandler;

    public DatabaseViewHelper(DbHandler ownerDatabase, Class<T> type) {
        this.type = type;
        this.dbHandler = ownerDatabase;
    }

    public String getTableName() {
        return this.dbHandler.getORM().getTableName(this.type);
    }
    public String getTableOrViewName() {
        return this.dbHandler.getORM().getTableOrViewName(this.type);
    }

    public List<T> get(String where) {
        return this.dbHandler.getORM().getFromDb(this.type, where);
    }

    public List<T> get() {
        return get("  ");
    }

}
