/*
 * Typed facade that forwards reads, inserts, updates and deletes for one row class to the owning
 * handler's ORM, building where-clauses from local_id. Writes made through this helper clear an
 * in-memory list cache, so the next Cache.get() reloads all rows. Writes that bypass this helper
 * leave the cache stale until clear() is called.
 */
package ixnorex.com.core.database;

import java.util.List;

public class DatabaseTableLocalIdHelper<T extends DatabaseTableLocalId> {
    protected final Class<T> type;
    private final DbHandler dbHandler;

    public DatabaseTableLocalIdHelper(DbHandler ownerDatabase, Class<T> type) {
        this.type = type;
        this.dbHandler = ownerDatabase;
    }

    public List<T> get() {
        return get("");
    }

    public String getCreateScript() {
        return this.dbHandler.getORM().getCreateScript(this.type);
    }

    public String getTableName() {
        return this.dbHandler.getORM().getTableName(this.type);
    }

    public List<T> get(String where) {
        return this.dbHandler.getORM().getFromDb(this.type, where);
    }

    public List<T> getFromSql(String sql) {
        return this.dbHandler.getORM().getFromDbBySql(this.type, sql);
    }

    /**
     * Null both when no row matches and when several rows share the id, since only a single match
     * is returned.
     */
    public T getByLocalId(long localId) {
        List<T> items = get("WHERE [local_id] = " + localId);
        return items.size() == 1 ? items.get(0) : null;
    }

    /**
     * Loads every row to return the first one; an empty table gives null.
     */
    public T getFirst() {
        List<T> items = this.get();
        return items.size() > 0 ? items.get(0) : null;
    }

    public CacheProvider Cache = new CacheProvider();

    /**
     * Lazy cache: the first get() loads all rows and later calls return that same list object, so
     * callers that modify it change the cached contents.
     */
    public class CacheProvider {
        private List<T> items;

        public List<T> get() {
            if (items == null) {
                items = DatabaseTableLocalIdHelper.this.get(" ");
            }
            return items;
        }

        public void clear() {
            items = null;
        }
    }


    /**
     * Copies the id returned by the ORM into item.local_id, so updateByLocalId can address the row
     * afterwards.
     */
    public Long insert(T item) {
        Long localId = this.dbHandler.getORM().insert(this.type, item);
        item.local_id = localId;
        Cache.clear();
        return localId;
    }

    public void insert(List<T> items) {
        this.dbHandler.getORM().insertList(this.type, items);
        Cache.clear();
    }

    /**
     * The where-clause is built from item.local_id, so an item never inserted still carries 0.
     */
    public void updateByLocalId(T item) {
        this.dbHandler.getORM().update(this.type, item, "[local_id]  = " + item.local_id);
        Cache.clear();
    }

    public void deleteAll() {
        this.dbHandler.getORM().delete(this.type);
        Cache.clear();
    }

    public void delete(String where) {
        this.dbHandler.getORM().delete(this.type, where);
        Cache.clear();
    }
}
