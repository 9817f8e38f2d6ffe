/*
 * Opens a SQLite file named cloud.db at schema version 5 and forwards sign-in and change records
 * to two table helpers. The helpers share the single writable handle opened in the constructor.
 * Schema creation and upgrades are both delegated to the helpers' upgrade methods.
 */
package app.cloud.api;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import c.d.i.db.ChangesTable;
import c.d.i.db.UsersTable;
import c.d.i.model.FileMetadata;
import c.d.i.model.UserInfo;

/**
 * Database API.
 */
public class CloudDatabase extends SQLiteOpenHelper {
    private static final String TAG = "h";

    SQLiteDatabase database;

    private ChangesTable metadataTable;
    private UsersTable fileTable;

    /**
     * Instantiates a new database.
     *
     * @param context the context
     */
    public CloudDatabase(Context context) {
        super(context, "cloud.db", null, 5);
        metadataTable = new ChangesTable();
        fileTable = new UsersTable();
        // The table helpers are assigned first because opening the database may call onCreate or
        // onUpgrade, which use them.
        database = this.getWritableDatabase();
    }

    public void saveAuthorization(UserInfo account) {
        fileTable.upsertUser(database, account);
    }

    public String getPersistedToken() {
        // Returns the sign-in display name read from the users table.
        return fileTable.getSignInDisplayName(database);
    }


    public void saveMetadata(int oid, FileMetadata metadata) {
        metadataTable.upsertChange(database, oid, metadata);
    }


    public FileMetadata getMetadata(int phid, String mediaId) {
        return metadataTable.queryChange(database, phid, mediaId);
    }


    /**
     * Close database.
     */
    @Override
    public void close() {
        super.close();
        // Later calls hand the helpers a null handle; nothing here reopens the database.
        database = null;
    }

    public int countFiles() {
        // Returns the signed-in user id read from the users table.
        return fileTable.getSignInUserId(database);
    }

    public String getLastSyncKey() {
        return fileTable.getAccessToken(database);
    }

    public void clearTables() {
        fileTable.clearSignIn(database);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A new file is handled as an upgrade from version 0, so fresh installs and older ones
        // build the schema through the same path.
        onUpgrade(db, 0, 5);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.v(TAG, "onUpgrade: from " + oldVersion + " to " + newVersion);
        metadataTable.upgrade(db, oldVersion, newVersion);
        fileTable.upgrade(db, oldVersion, newVersion);
    }
}
