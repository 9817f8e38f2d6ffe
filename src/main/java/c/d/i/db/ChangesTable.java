/*
 * Keeps one row per user and file path with the latest known cloud change: revision, checksum,
 * deleted and directory flags, media type and the full JSON metadata. upsertChange inserts a
 * FileMetadata, and when the (userId, path) key already exists it updates the row only if the
 * stored revision is not newer. queryChange rebuilds the FileMetadata from the stored JSON and
 * merges the isSync column into it. The table itself is created by CreateChangesTablePatch at
 * database version 1.
 */
package c.d.i.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.cloud.api.util.PathUtils;
import c.d.i.model.ActionType;
import c.d.i.model.FileMetadata;
import c.d.i.model.MediaType;

import org.json.JSONObject;

/**
 * <b>Note:</b> revision type is INTEGER only.
 */
public class ChangesTable extends VersionedTable {
    
    public static final String TAG = "d";
    
    private static final String TABLE_NAME = "changes";
    
    public static final String COL_USER_ID = "userId";
    
    public static final String COL_PATH = "path";
    
    public static final String COL_REVISION = "revision";
    
    public static final String COL_MD5 = "md5";
    
    public static final String COL_IS_DELETED = "isDeleted";
    
    public static final String COL_IS_DIR = "isDir";
    
    public static final String COL_MEDIA_TYPE = "mediaType";
    
    public static final String COL_MIME_TYPE = "mimeType";
    
    public static final String COL_ALBUM_TITLE = "albumTitle";
    
    public static final String COL_ALBUM_ARTIS = "albumArtist";
        
    public static final String COL_ARTIST = "artist";
    
    public static final String COL_GROUP_DATE = "groupDate";
    
    public static final String COL_TRACK_NUMBER = "trackNumber";
    
    public static final String COL_DISPLAY_NAME = "displayName";
    
    public static final String COL_METADATA = "metadata";
    
    public ChangesTable() {
        // Patches are considered for database versions 1 to 5, and only version 1 has one, which
        // creates the table.
        super(TABLE_NAME, 1, 5);
        addPatches();
    }
    
    public final void addPatches() {
        addPatch(new CreateChangesTablePatch(this, 1));
    }
    
    public void upsertChange(SQLiteDatabase db, int userId, FileMetadata change) {
        upsertChange(db, getName(), userId, change);
    }
    
    public void upsertChange(SQLiteDatabase db, String tbName, int userId,
        FileMetadata change) {
        // "INSERT OR REPLACE INTO ..." won't check the revision, so use "INSERT INTO ..." then "UPDATE ..." instead
        ContentValues insertValues = new ContentValues();
        insertValues.put(COL_USER_ID, userId);
        insertValues.put(COL_PATH, change.getPath());
        insertValues.put(COL_REVISION, change.getRevision());
        insertValues.put(COL_MD5, change.getMd5());
        // Android stores the boolean as 1 or 0. getAction throws when the metadata has no valid
        // action, so a change must carry "update" or "delete" before it is upserted.
        insertValues.put(COL_IS_DELETED,
            change.getAction() == ActionType.DELETE);
        insertValues.put(COL_IS_DIR, !PathUtils.isFile(change.getPath()));
        MediaType mediaType = change.getMediaType();
        // Undefined leaves the column out, so a new row gets NULL and an updated row keeps its
        // earlier media type.
        if (mediaType != MediaType.Undefined) {
            insertValues.put(COL_MEDIA_TYPE, mediaType.getName());
        }
        insertValues.put(COL_MIME_TYPE, change.getMimeType());
        // The whole JSON is kept so that queryChange can rebuild the FileMetadata without reading
        // the separate columns.
        insertValues.put(COL_METADATA, change.toJsonString());
        try {
            long rv = db.insertOrThrow(tbName, null, insertValues);
            if (rv < 0) {
                Log.w(TAG, "insert failed");
            }
        } catch (SQLiteConstraintException exc) {
            // Reached when the (userId, path) key already exists; because path is NOCASE, "/A.jpg"
            // and "/a.jpg" count as the same row. The key columns are removed from the values
            // because they only select the row, and this reuses the insert's ContentValues object.
            final ContentValues updateValues = insertValues;
            updateValues.remove(COL_USER_ID);
            updateValues.remove(COL_PATH);
            final StringBuilder sb = new StringBuilder();
            // The row is overwritten only when the stored revision is not newer: with stored
            // revision 5, an incoming 7 or 5 updates the row, while an incoming 3 matches nothing
            // and is logged below.
            sb.append(COL_USER_ID).append(" = ?").append(" AND ")
                .append(COL_PATH).append(" = ? ").append(" AND ")
                .append(COL_REVISION).append(" <= ? ");
            final String[] whereArgs = new String[] {
                String.valueOf(userId), change.getPath(),
                String.valueOf(change.getRevision()) };
            int rv = db.update(tbName, updateValues, sb.toString(),
                whereArgs);
            if (rv <= 0) {
                Log.w(TAG, "No record update");
            }
        }
    }
    
    public FileMetadata queryChange(SQLiteDatabase db, int userId, String path) {
        // isSync has no column constant; it is read here and added to the JSON so the returned
        // FileMetadata carries it.
        String[] projections = new String[] { "isSync", COL_METADATA };
        final StringBuilder sb = new StringBuilder();
        sb.append(COL_USER_ID).append(" = ? ").append(" AND ").append(COL_PATH).append(" = ? ");
        String[] selectionArgs = { String.valueOf(userId), path };
        Cursor cursor = null;
        try {
            cursor = db.query(getName(), projections, sb.toString(), selectionArgs, null, null, null);
            if (cursor == null) {
                return null;
            }
            if (cursor.moveToFirst()) {
                int syncColumnIndex = cursor.getColumnIndexOrThrow("isSync");
                int metadataColumnIndex = cursor.getColumnIndexOrThrow(ChangesTable.COL_METADATA);
                int isSync = cursor.getInt(syncColumnIndex);
                String json = cursor.getString(metadataColumnIndex);
                // Metadata that does not parse, or a NULL metadata value, ends in the catch below
                // and yields null.
                JSONObject jo = new JSONObject(json);
                jo.put("isSync", isSync);
                return new FileMetadata(jo);
            }
        } catch (Exception e) {
            // Any failure is treated as "no change found"
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
    
    
}
