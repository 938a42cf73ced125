/*
 * Base for mapped rows: local_id starts at 0 until an insert through DatabaseTableLocalIdHelper
 * overwrites it.
 */
package ixnorex.com.core.database;

import ixnorex.com.core.database.Anotation.DbAutoincrement;
import ixnorex.com.core.database.Anotation.DbPrimaryKey;

public abstract class DatabaseTableLocalId {
    @DbAutoincrement
    @DbPrimaryKey
    public long local_id = 0;
}
