/*
 * Creates the users table, which UsersTable registers for database version 4, with one row per
 * userId holding its display name, sign-in flag and access token.
 */
package c.d.i.db;

import android.database.sqlite.SQLiteDatabase;

public class CreateUsersTablePatch extends SchemaPatch {
    
    public final UsersTable table;
    
    public CreateUsersTablePatch(UsersTable table, int version) {
        super(version);
        this.table = table;
    }
    
    @Override
    public void apply(SQLiteDatabase db) {
        final StringBuilder sb = new StringBuilder();
        // The statement has no IF NOT EXISTS, so running it on a database that already has the
        // table throws.
        sb.append("CREATE TABLE ").append(table.getName()).append(" (")
            .append(UsersTable.COL_USER_ID)
            .append(" INTEGER NOT NULL PRIMARY KEY, ")
            .append(UsersTable.COL_DISPLAY_NAME).append(" TEXT, ")
            .append(UsersTable.COL_IS_SIGNIN).append(" INTEGER NOT NULL, ")
            .append(UsersTable.COL_ACCESS_TOKEN).append(" TEXT ")
            .append("); ");
        db.execSQL(sb.toString());
    }
}
