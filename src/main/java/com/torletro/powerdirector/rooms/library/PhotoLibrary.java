/*
 * Photo library for one folder, with rows from a media-store image query limited to that folder
 * and sorted by date taken; readItem builds a PhotoUnit per row. A row counts as supported only
 * when MediaFormatChecker accepts the file and the resolved MIME type starts with image/.
 */
package com.torletro.powerdirector.rooms.library;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.rooms.unit.PhotoUnit;
import com.torletro.powerdirector.util.MediaFormatChecker;
import app.iap.MediaQuery;
import app.iap.MediaQuery.QueryBuilder;
import com.torletro.powerdirector.util.MediaType;
import app.iap.MediaQuery.SortKey;
import com.torletro.powerdirector.util.TimeUtil;
import app.diagnostics.FileUtils;

import java.io.File;
import java.util.Locale;

public class PhotoLibrary extends AbsMediaLibrary<PhotoUnit> {

    private static final String TAG = PhotoLibrary.class.getName();
    /**
     * readItem reads only indexes 0 _id, 1 _data, 2 mime_type and 3 orientation.
     */
    private static final String[] PROJECTION = {"_id", "_data", "mime_type", "orientation", "datetaken",
            // file name
            "_display_name",};
    private final QueryBuilder query;

    public PhotoLibrary(Context context, String folderName, OnLibraryLoadedListener listener) {
        super(context, R.layout.layout_library_item, folderName, listener);
        itemFactory = new BasicItemViewFactory<>(new PhotoViewBinder((byte) 0));
        // limit the scanning folder
        QueryBuilder query = new QueryBuilder().setUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        query.projection = PROJECTION;
        query.setFolder(folderName);
        // Must be stored before load(), since load calls createQuery, which reads this.query.
        this.query = query;
        load();
    }

    @Override
    MediaQuery createQuery() {
        QueryBuilder query = this.query;
        query.sortOrder = getSortOrder();
        return query.build();
    }

    @Override
    final String getSortColumn() {
        return SortKey.DATE_TAKEN.toString();
    }

    @Override
    public PhotoUnit readItem(Cursor cursor) {
        final int id = cursor.getInt(0);
        final String path = cursor.getString(1);
        File file = new File(path);

        final boolean supported1 = MediaFormatChecker.isSupported(file, MediaType.IMAGE);
        String mimeType = cursor.getString(2);
        // Falls back to the file extension when TimeUtil.isEmpty reports the stored type, or when
        // it lacks the image/ prefix. For example, "a.JPG" stored as video/mp4 is looked up as
        // "jpg" in MimeTypeMap. An unknown extension yields application/octet-stream, which makes
        // the row unsupported.
        if (TimeUtil.isEmpty(mimeType) || !mimeType.startsWith("image/")) {
            // get type from suffix
            final String suffix = FileUtils.getExtension(file).toLowerCase(Locale.US);
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix);
            if (TimeUtil.isEmpty(mimeType)) {
                mimeType = "application/octet-stream";
            }
        }

        final boolean supported2 = mimeType.startsWith("image/") && supported1;

        final int orientation = cursor.getInt(3);

        // photos get a fixed duration of 5 seconds
        PhotoUnit unit = new PhotoUnit(file.getName(), 5000000L, String.valueOf(id), path, mimeType, supported2, orientation);
        return unit;
    }
}
