/*
 * Holds a table's name and its schema patches keyed by target database version. It replays the
 * patches that fall inside both the requested upgrade range and the table's own
 * fromVersion..toVersion window.
 */
package c.d.i.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.SparseArray;

public abstract class VersionedTable {
    
    public static final String TAG = "a";
    
    public final String name;
    
    public final int fromVersion;
    
    public final int toVersion;
    
    // Patches for this table. Key is the target version
    public SparseArray<SchemaPatch> patches = new SparseArray<SchemaPatch>();
    
    public VersionedTable(String name, int fromVersion, int toVersion) {
        this.name = name;
        this.fromVersion = fromVersion;
        this.toVersion = toVersion;
    }
    
    public final String getName() {
        return name;
    }
    
    public final void addPatch(SchemaPatch patch) {
        // A second patch for the same version replaces the first.
        patches.put(patch.getVersion(), patch);
    }
    
    public final SchemaPatch getPatch(int version) {
        return patches.get(version);
    }
    
    public final void upgrade(SQLiteDatabase db, int oldVer, int newVer) {
        // The loop starts after oldVer because that version's patch is already in place. For
        // example, with fromVersion 4 and toVersion 4, upgrade(db, 0, 6) skips 1 to 3, applies the
        // patch at 4 and stops at 5.
        for (int v = oldVer + 1; v <= newVer; v++) {
            if (v < fromVersion) {
                continue;
            } else if (v > toVersion) {
                break;
            }
            final SchemaPatch patch = getPatch(v);
            if (patch != null) {
                Log.v(TAG, "doPatch: version[" + v + "] on table: "
                    + getName());
                patch.apply(db);
            }
        }
    }
}
