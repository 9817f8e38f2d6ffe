/*
 * Builds the names of the NoticeCache data columns once, matching the table that
 * NoticeDatabaseHelper creates. Later calls return that same cached array, so a change one caller
 * makes to it is seen by all.
 */
package app.notice.db;

import android.provider.BaseColumns;

import java.util.ArrayList;

public final class NoticeColumns implements BaseColumns {
    public static String[] columns;

    public static String[] getColumns() {
        if (columns != null) {
            return columns;
        }

        final ArrayList<String> columnList = new ArrayList<String>();
        columnList.add("Nindex");
        columnList.add("JsonString");

        columns = columnList.toArray(new String[columnList.size()]);

        return columns;
    }
}
