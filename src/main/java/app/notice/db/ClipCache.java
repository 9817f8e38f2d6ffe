package app.notice.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.network.model.Notice;

import app.diagnostics.FileLogger;

import org.json.JSONObject;

/**
 * The notice list's local cache: table NoticeCache keeps each notice's JSON under its list index
 * (Nindex), one row an index.
 */
public class ClipCache {
    public static final String TAG = "ClipCache";

    /** The notice cached at this index, or null when there is none or it can't be read. */
    public synchronized Notice getNotice(int index) {
        SQLiteDatabase db = DatabaseManager.getReadableDatabase();
        try (Cursor cursor = db.query("NoticeCache", NoticeColumns.getColumns(), "Nindex = ?",
                new String[]{String.valueOf(index)}, null, null, null)) {
            if (cursor.moveToFirst())
                return new Notice(new JSONObject(cursor.getString(cursor.getColumnIndex("JsonString"))));
        } catch (Exception e) {
            FileLogger.error(TAG, "getNotice: " + e.getMessage());
        }
        return null;
    }

    /** Stores the notice at this index, replacing what was there; a null notice is not stored. */
    public synchronized void putNotice(int index, Notice notice) {
        if (notice == null)
            return;
        SQLiteDatabase db = DatabaseManager.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("Nindex", index);
        values.put("JsonString", notice.toJson());
        db.beginTransaction();
        try {
            db.delete("NoticeCache", "Nindex = ?", new String[]{String.valueOf(index)});
            db.insert("NoticeCache", null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized void clear() {
        DatabaseManager.getWritableDatabase().delete("NoticeCache", null, null);
    }
}
