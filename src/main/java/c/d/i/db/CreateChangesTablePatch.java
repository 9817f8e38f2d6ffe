/*
 * Creates the changes table for database version 1, which holds file metadata columns keyed by
 * user and path.
 */
package c.d.i.db;

import android.database.sqlite.SQLiteDatabase;

public class CreateChangesTablePatch extends SchemaPatch {
    
    public final ChangesTable table;
    
    public CreateChangesTablePatch(ChangesTable table, int version) {
        super(version);
        this.table = table;
    }
    
    @Override
    public void apply(SQLiteDatabase db) {
        final StringBuilder sb = new StringBuilder();
        // Text columns compare case-insensitively, so equality lookups on path, md5 or mediaType
        // ignore case. isSync is written out literally because ChangesTable has no constant for
        // it.
        sb.append("CREATE TABLE ").append(table.getName()).append(" (")
            .append(ChangesTable.COL_USER_ID).append(" INTEGER NOT NULL, ")
            .append(ChangesTable.COL_PATH)
            .append(" TEXT NOT NULL COLLATE NOCASE, ")
            .append(ChangesTable.COL_REVISION).append(" INTEGER NOT NULL, ")
            .append(ChangesTable.COL_MD5).append(" TEXT COLLATE NOCASE, ")
            .append(ChangesTable.COL_IS_DELETED).append(" INTEGER, ")
            .append(ChangesTable.COL_IS_DIR).append(" INTEGER, ")
            .append(ChangesTable.COL_MEDIA_TYPE).append(" TEXT COLLATE NOCASE, ")
            .append(ChangesTable.COL_MIME_TYPE).append(" TEXT COLLATE NOCASE, ")
            .append(ChangesTable.COL_ALBUM_TITLE).append(" TEXT COLLATE NOCASE, ")
            .append(ChangesTable.COL_ALBUM_ARTIS).append(" TEXT COLLATE NOCASE, ")
            .append(ChangesTable.COL_ARTIST).append(" TEXT COLLATE NOCASE, ")
            .append(ChangesTable.COL_GROUP_DATE).append(" TEXT, ")
            .append(ChangesTable.COL_TRACK_NUMBER).append(" INTEGER, ")
            .append(ChangesTable.COL_DISPLAY_NAME).append(" TEXT COLLATE NOCASE, ")
            .append(ChangesTable.COL_METADATA).append(" TEXT, ")
            .append("isSync").append(" INTEGER, ")
            
            .append("PRIMARY KEY (")
            .append(ChangesTable.COL_USER_ID)
            .append(", ")
            .append(ChangesTable.COL_PATH)
            .append(") ").append("); ");
        // The composite (userId, path) key makes a second insert for the same file fail, which
        // sends ChangesTable.upsertChange to its update branch. The statement has no IF NOT
        // EXISTS, so it runs only when VersionedTable.upgrade's range passes version 1.
        db.execSQL(sb.toString());
    }
}
