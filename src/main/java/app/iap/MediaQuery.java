/*
 * Builds a ContentResolver query in two steps. QueryBuilder collects projection, URI, selection,
 * arguments, sort order and an optional folder through chained setters. build() hands the builder
 * to the MediaQuery constructor, which copies the arrays and turns a folder into extra selection
 * text and arguments. runQuery then passes the five final fields to ContentResolver.query, and
 * SortKey supplies ORDER BY text from a column and a default direction.
 */
package app.iap;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import app.diagnostics.ArrayUtils;
import app.diagnostics.StringUtils;

import java.util.Arrays;

/**
 * Holds the parameters of
 * {@link ContentResolver#query(Uri, String[], String, String[], String)},
 * packaged in an immutable object, with the argument arrays copied.
 */
public final class MediaQuery {
    public static final class QueryBuilder {
        public String[] projection;
        public Uri uri;
        public String selection;
        public String[] selectionArgs;
        public String folder;
        public String sortOrder;

        /**
         * Keeps the varargs array itself; copying happens only in the MediaQuery constructor, so
         * changes to the array before build() still take effect.
         */
        public QueryBuilder(String... projection) {
            this.projection = projection;
        }

        public static QueryBuilder of(final String... projection) {
            return new QueryBuilder(projection);
        }

        public QueryBuilder setUri(Uri uri) {
            this.uri = uri;
            return this;
        }

        public QueryBuilder setSelection(String selection) {
            this.selection = selection;
            return this;
        }

        public QueryBuilder setFolder(String folderPath){
            this.folder = folderPath;
            return this;
        }

        public QueryBuilder setSortOrder(String sortOrder){
            this.sortOrder = sortOrder;
            return this;
        }

        /**
         * In the constructor, copyOrNull turns an empty argument list into null.
         */
        public QueryBuilder setSelectionArgs(final String... selectionArgs) {
            this.selectionArgs = selectionArgs;
            return this;
        }

        /**
         * Replaces any earlier setSortOrder value, since the last setter called wins. A null key
         * throws NullPointerException.
         */
        public QueryBuilder setSortKey(final SortKey sortKey) {
            this.sortOrder = sortKey.toString();
            return this;
        }

        public MediaQuery build() {
            return new MediaQuery(this);
        }
    }

    public final String[] projection;
    public final Uri uri;
    public final String selection;
    public final String[] selectionArgs;
    public final String sortOrder;

    public MediaQuery(final QueryBuilder builder) {
        projection = copyOrNull(builder.projection);
        uri = builder.uri;
        String selection = builder.selection;
        String[] selectionArgs = copyOrNull(builder.selectionArgs);
        sortOrder = builder.sortOrder;

        // Restrict the results to files directly inside the folder
        if(!StringUtils.isEmpty(builder.folder)){
            String selBase = (StringUtils.isEmpty(selection)) ? "" : selection + " AND ";
            String selFile = "_data LIKE ? AND _data NOT GLOB ? ";
            selection = selBase + selFile;
            selectionArgs = ArrayUtils.concat(selectionArgs, new String[]{builder.folder + "/%", builder.folder + "/*/*"});
        }

        this.selectionArgs = selectionArgs;
        this.selection = selection;
    }

    /** Returns a copy of the array, or null if it is null or empty. */
    public static String[] copyOrNull(String[] array) {
        // Empty arrays also become null, so runQuery never passes a zero-length projection or
        // argument array.
        return array == null || array.length<=0 ? null : Arrays.copyOf(array, array.length);
    }

    /**
     * selectionArgs must hold one entry for each ? in selection, including the two added for a
     * folder.
     */
    public Cursor runQuery(final ContentResolver cr) {
        return cr.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public String toString() {
        // Placeholders are not filled in; the arguments are listed separately at the end.
        return "SELECT " + Arrays.toString(projection) + " FROM [" + uri + "] WHERE [" + selection + "] ORDER BY [" + sortOrder + "]; selectionArgs=" + Arrays.toString(selectionArgs);
    }

    public static enum SortDirection {
        ASC, DESC;
    }

    /**
     * Each constant pairs a column expression with a default direction. toString gives, for
     * example, "datetaken DESC" for DATE_TAKEN and "_display_name COLLATE NOCASE ASC" for NAME,
     * and setSortKey stores that text as the sort order.
     */
    public static enum SortKey {
        PATH("_data", SortDirection.ASC),
        TITLE("title", SortDirection.ASC),
        NAME("_display_name COLLATE NOCASE", SortDirection.ASC),
        DATE_TAKEN("datetaken", SortDirection.DESC),
        DURATION("duration", SortDirection.DESC),
        RESOLUTION("width", SortDirection.DESC),
        SIZE("_size", SortDirection.DESC),
        DATE_MODIFIED("date_modified", SortDirection.DESC);

        public final String column;
        public final SortDirection direction;

        private SortKey(final String column, final SortDirection dir) {
            this.column = column;
            this.direction = dir;
        }

        /**
         * Lets a caller override the default direction; the SortDirection enum name supplies "ASC"
         * or "DESC".
         */
        public final String formatWithDirection(SortDirection sortDirection) {
            return column + " " + sortDirection;
        }

        @Override
        public String toString() {
            return formatWithDirection(direction);
        }
    }
}
