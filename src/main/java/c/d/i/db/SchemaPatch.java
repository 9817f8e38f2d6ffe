/*
 * Base for one schema change; version is the database version at which VersionedTable.upgrade
 * calls apply.
 */
package c.d.i.db;

import android.database.sqlite.SQLiteDatabase;

public abstract class SchemaPatch {
    
    public final int version;
    
    public SchemaPatch(int version) {
        this.version = version;
    }
    
    public abstract void apply(SQLiteDatabase db);
    
    public int getVersion() {
        return version;
    }
}
