/*
 * Stores known users and tracks which one is signed in, together with that user's access token.
 * upsertUser first clears every sign-in flag and token, then inserts the user as signed in or
 * updates the existing row. The result is one signed-in row after each call. Every getter goes
 * through querySignInUser, which reads the first row flagged isSignIn = 1.
 */
package c.d.i.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import c.d.i.model.UserInfo;

public class UsersTable extends VersionedTable {
    
    public static final String TAG = "f";
    
    private static final String TABLE_NAME = "users";
    
    public static final String COL_USER_ID = "userId";
    
    public static final String COL_DISPLAY_NAME = "displayName";
    
    public static final String COL_IS_SIGNIN = "isSignIn";
    
    public static final String COL_ACCESS_TOKEN = "accessToken";
    
    public UsersTable() {
        // Patches apply only at database version 4, where the table is created.
        super(TABLE_NAME, 4, 4);
        addPatches();
    }
    
    public final void addPatches() {
        addPatch(new CreateUsersTablePatch(this, 4));
    }
    
    public void upsertUser(SQLiteDatabase writableDb, UserInfo user) {
        // This runs before the write so the user written below is the only row left with isSignIn
        // = 1.
        clearSignIn(writableDb);
        ContentValues values = new ContentValues();
        values.put(COL_USER_ID, user.getUserId());
        // The email is stored as the display name.
        values.put(COL_DISPLAY_NAME, user.getEmail());
        // Android binds the boolean as 1, which matches the isSignIn = 1 filter in
        // querySignInUser.
        values.put(COL_IS_SIGNIN, true);
        values.put(COL_ACCESS_TOKEN, user.getAccessToken());
        try {
            long rv = writableDb.insertOrThrow(TABLE_NAME, null, values);
            if (rv < 0) {
                Log.v(TAG, "insert failed");
            }
        } catch (SQLiteConstraintException exc) {
            // Reached when the userId already exists; the update keeps the key and refreshes the
            // name, flag and token.
            values.remove(COL_USER_ID);
            int rv = writableDb.update(TABLE_NAME, values, UsersTable.COL_USER_ID + " = ?",
                new String[] { String.valueOf(user.getUserId()) });
            if (rv <= 0) {
                Log.v(TAG, "No record update");
            }
        }
    }
    
    public final ContentValues querySignInUser(SQLiteDatabase readableDb) {
        ContentValues values = null;
        final String[] projections = new String[] { COL_USER_ID, COL_DISPLAY_NAME, COL_ACCESS_TOKEN };
        final String selection = COL_IS_SIGNIN + " = 1";
        Cursor cur = null;
        try {
            cur = readableDb.query(TABLE_NAME, projections, selection, null,null, null, null);
            // A null cursor throws here and, like any other failure, is logged and yields null.
            if (cur.getCount() > 0) {
                cur.moveToFirst();
                values = new ContentValues();
                values.put(COL_USER_ID, cur.getInt(cur.getColumnIndexOrThrow(COL_USER_ID)));
                values.put(COL_DISPLAY_NAME, cur.getString(cur.getColumnIndexOrThrow(COL_DISPLAY_NAME)));
                values.put(COL_ACCESS_TOKEN, cur.getString(cur.getColumnIndexOrThrow(COL_ACCESS_TOKEN)));
            }
        } catch (Exception e) {
            Log.e(TAG, "getSignInUser failed", e);
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return values;
    }
    
    public String getAccessToken(SQLiteDatabase readableDb) {
        ContentValues values = querySignInUser(readableDb);
        return values == null ? null : values.getAsString(COL_ACCESS_TOKEN);
    }
    
    public void clearSignIn(SQLiteDatabase writableDb) {
        final String SQL = "UPDATE " + TABLE_NAME + " SET " + COL_IS_SIGNIN + " = 0, " + COL_ACCESS_TOKEN
            + " = NULL ";
        writableDb.execSQL(SQL);
    }
    
    public int getSignInUserId(SQLiteDatabase readableDb) {
        ContentValues values = querySignInUser(readableDb);
        // -1 means no user is signed in. A user whose JSON lacked userId is stored as 0, not -1.
        return values == null ? -1 : values.getAsInteger(COL_USER_ID);
    }
    
    public String getSignInDisplayName(SQLiteDatabase readableDb) {
        ContentValues values = querySignInUser(readableDb);
        return values == null ? null : values.getAsString(COL_DISPLAY_NAME);
    }
}
