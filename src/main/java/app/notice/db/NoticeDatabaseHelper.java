package app.notice.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Pair;

import app.diagnostics.FileLogger;

import java.util.ArrayList;
import java.util.List;

public class NoticeDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Each pair holds a packed version and a step; onUpgrade scans them in insertion order.
     */
    public List<Pair<Integer, UpgradeStep>> upgradeSteps;

    interface UpgradeStep {
        public void upgrade(SQLiteDatabase db);
    }

    public NoticeDatabaseHelper(Context context) {
        // version 1.1, packed as (major << 16) | minor
        super(context, "more.sqlite", null, 65537);

        this.upgradeSteps = new ArrayList<Pair<Integer, UpgradeStep>>();
        // packVersion(1, 1) is 1 << 16 | 1 = 65536 + 1 = 65537, the same version passed to super
        // above.
        this.addUpgradeStep(this.packVersion(1, 1), new DatabaseUpgradeStep(this));
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            FileLogger.info("database.DatabaseOpenHelper", "creating schema");
            createTable(db);

            // Without this call endTransaction rolls back, so a failure in createTable leaves no
            // partial schema; the exception is logged, not rethrown.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            FileLogger.error("database.DatabaseOpenHelper", "Exception: " + e.getMessage());
        } finally {
            FileLogger.info("database.DatabaseOpenHelper", "end transaction");
            db.endTransaction();
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        FileLogger.error("database.DatabaseOpenHelper", "Downgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");

        // Drops the table along with every cached notice; onCreate then recreates it empty.
        db.execSQL("DROP TABLE IF EXISTS NoticeCache");

        FileLogger.error("database.DatabaseOpenHelper", "Downgrading done.");
        onCreate(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        FileLogger.info("database.DatabaseOpenHelper", "Open database");

        super.onOpen(db);

        // With synchronous OFF and an in-memory journal, SQLite does not wait for writes to reach
        // disk, so recent commits may not survive a crash; cache_size counts pages.
        runPragma(db, "PRAGMA synchronous = OFF;");
        runPragma(db, "PRAGMA journal_mode = MEMORY;");
        runPragma(db, "PRAGMA temp_store = MEMORY;");
        runPragma(db, "PRAGMA cache_size = 20000;");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        FileLogger.warn("database.DatabaseOpenHelper", "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");

        for (int i = 0; i < this.upgradeSteps.size(); i++) {
            final Pair<Integer, UpgradeStep> step = this.upgradeSteps.get(i);
            int key = step.first.intValue();

            // A step runs when oldVersion < key <= newVersion. For example, upgrading from 1 to
            // 65537 runs the 65537 step.
            if (key > oldVersion && key <= newVersion) {
                step.second.upgrade(db);
            }
        }
        FileLogger.warn("database.DatabaseOpenHelper", "Upgrading done.");
    }

    public final void addUpgradeStep(int key, UpgradeStep method) {
        this.upgradeSteps.add(new Pair<Integer, UpgradeStep>(key, method));
    }

    public final void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE NoticeCache (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "Nindex BIGINT," +
                        "JsonString TEXT" +
                        ");"
        );
    }
    public final int packVersion(int majorVersion, int minorVersion) {
        // For example, packVersion(2, 3) = 2 << 16 | 3 = 131075. A minor value of 65536 or more
        // would spill into the major bits.
        return majorVersion << 16 | minorVersion;
    }

    private void runPragma(SQLiteDatabase db, String sql) {
        Cursor cursor = db.rawQuery(sql, null);
        try {
            cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }
}
