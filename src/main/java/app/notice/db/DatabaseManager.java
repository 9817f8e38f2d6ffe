/*
 * Process-wide lazy holders for the notice database: the helper, a ClipCache, and the readable and
 * writable handles are each created on first request and reused afterwards. Every getter is static
 * synchronized on the class, so concurrent first calls build a single instance. The database
 * getters go through getHelper, so the helper always exists before either handle.
 */
package app.notice.db;

import android.database.sqlite.SQLiteDatabase;

import com.torletro.powerdirector.App;

public class DatabaseManager {
    public static NoticeDatabaseHelper helper = null;

    public static synchronized NoticeDatabaseHelper getHelper() {
        if (helper == null) {
            helper = new NoticeDatabaseHelper(App.getInstance());
        }
        return helper;
    }

    public static ClipCache cacheStore = null;

    public static synchronized ClipCache getCacheStore() {
        if (cacheStore == null) {
            cacheStore = new ClipCache();
        }

        return cacheStore;
    }

    public static SQLiteDatabase readableDb = null;
    public static SQLiteDatabase writableDb = null;

    public static synchronized SQLiteDatabase getReadableDatabase() {
        if (readableDb == null) {
            readableDb = getHelper().getReadableDatabase();
        }
        return readableDb;
    }

    public static synchronized SQLiteDatabase getWritableDatabase() {
        if (writableDb == null) {
            writableDb = getHelper().getWritableDatabase();
        }
        return writableDb;
    }
}
