/*
 * Upgrade step registered for schema version 1.1, packed as 65537; it logs that version and makes
 * no change to the database.
 */
package app.notice.db;

import android.database.sqlite.SQLiteDatabase;

import app.diagnostics.FileLogger;

public class DatabaseUpgradeStep implements NoticeDatabaseHelper.UpgradeStep {

    public final NoticeDatabaseHelper helper;

    public DatabaseUpgradeStep(NoticeDatabaseHelper helper) {
        this.helper = helper;
    }

    @Override
    public void upgrade(SQLiteDatabase db) {
        FileLogger.debug("database.DatabaseOpenHelper", "update db: " + helper.packVersion(1, 1));
    }
}
