/*
 * Represents a Google Drive entry in the media library, combining metadata fixed at construction
 * with mutable download state tied to a Drive File object. Thumbnail tasks, cancellation, cache
 * checks and running-task checks are delegated to the DriveManager singleton, keyed by driveFile.
 * cancelDownload, isCacheValid and isDownloading return early while driveFile is null.
 * loadDriveThumbnail instead looks the identity up in a content provider and decodes a local file.
 * A private GoogleDriveButton singleton, reachable only through getDriveButton, is a fixed entry
 * with its own title and icon.
 */
package app.editor.items;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import app.cloud.drive.upload.DriveFileDownloader;
import app.cloud.drive.upload.DriveFileDownloader.DownloadCallback;
import app.cloud.drive.upload.DriveManager;
import app.diagnostics.IoUtils;
import app.iap.BitmapUtil;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.google.api.services.drive.model.File;

import java.io.IOException;

public abstract class DriveItem extends LibraryUnit {
    public static final String TAG = "b";
    /**
     * Returned by getIdentity and used as the selection argument when querying the content
     * provider.
     */
    public final String identity;
    /**
     * Only stored and returned here; startDownload takes its own callback argument rather than
     * reading this field.
     */
    public DownloadCallback callback;
    /**
     * A com.google.api.services.drive.model.File, not java.io.File; null until setDriveFile, and
     * the key for each DriveManager call.
     */
    public File driveFile;
    public boolean selected = false;
    /**
     * Reported by isUnknown and changed only through setRemote.
     */
    public boolean remote = false;
    public final String subtitle;
    public final boolean shared;
    public final String thumbnailName;

    public DriveItem(String title, long duration, String identity, String thumbnailName, String subtitle, boolean shared) {
        super(title, duration);
        this.identity = identity;
        this.thumbnailName = thumbnailName;
        this.subtitle = subtitle;
        this.shared = shared;
    }

    private static class GoogleDriveButton extends LibraryUnit {
        public GoogleDriveButton() {
            super(null, 0L);
        }

        public static final GoogleDriveButton instance = new GoogleDriveButton();

        @Override
        public String getTitle() {
            return App.getStringRes(R.string.btn_google_drive);
        }

        @Override
        public Drawable loadDrawable() {
            return App.getAppResources().getDrawable(R.drawable.icon_btn_googledrive);
        }

        @Override
        public Drawable getDisplayDrawable() {
            return loadDrawable();
        }
    }

    public static GoogleDriveButton getDriveButton() {
        return GoogleDriveButton.instance;
    }

    /**
     * Queries contentProvider for rows whose selectColumn equals the identity, projecting only
     * dataColumn, and reads the first row as a local file path. A null path, a missing file or a
     * path that is not a regular file yields null; otherwise the file is decoded through
     * BitmapUtil.decodeScaledFile with 300 as its size argument. The cursor is closed in finally,
     * so the early null return also releases it.
     */
    public BitmapDrawable loadDriveThumbnail(Uri contentProvider, String dataColumn, String selectColumn) {
        String projection[] = {dataColumn};
        String selection = selectColumn + " = ?";
        String selectionArgs[] = {getIdentity()};
        Cursor cursor = null;
        try {
            ContentResolver cr = App.getAppContext().getContentResolver();
            // Six-argument ContentResolver.query with no sort order and no cancellation signal.
            cursor = cr.query(contentProvider, projection, selection, selectionArgs, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int nameIndex = cursor.getColumnIndex(dataColumn);
                String filePath = cursor.getString(nameIndex);
                if (filePath == null) {
                    return null;
                }
                final int THUMBNAIL_SIZE = 300;
                java.io.File file = new java.io.File(filePath);
                if (file.exists() && file.isFile()) {
                    return new BitmapDrawable(App.getAppResources(), BitmapUtil.decodeScaledFile(filePath, 0, THUMBNAIL_SIZE));
                }
            }
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return null;
    }

    @Override
    public String getIdentity() {
        return identity;
    }

    public void cancelDownload() {
        if (driveFile == null) {
            return;
        }
        DriveManager.getInstance().cancelTask(driveFile);
    }

    public DownloadCallback getCallback() {
        return callback;
    }

    public DriveFileDownloader getDownloader() {
        return DriveManager.getInstance().findThumbnailTask(driveFile);
    }

    public File getDriveFile() {
        return driveFile;
    }

    public Drawable getDriveThumbnail() {
        try {
            // Runs synchronously through DriveManager with a null second argument; an IOException
            // is logged and turned into null, as is a null bitmap.
            Bitmap bitmap = DriveManager.getInstance().loadThumbnail(driveFile, null);
            if (bitmap == null) {
                return null;
            }
            return new BitmapDrawable(App.getAppResources(), bitmap);
        } catch (IOException e) {
            Log.e(TAG, e.toString());
            return null;
        }
    }

    public String getThumbnailName() {
        return thumbnailName;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public boolean isCacheValid() {
        // With no Drive file there is nothing to check in the cache, so the item counts as valid.
        if (driveFile == null) {
            return true;
        }
        return DriveManager.getInstance().isFileCached(driveFile);
    }

    public boolean isDownloading() {
        if (driveFile == null) {
            return false;
        }
        return DriveManager.getInstance().isTaskRunning(driveFile);
    }

    public boolean isShared() {
        return shared;
    }

    /**
     * The base check of whether the media can be used: the flag given at construction.
     */
    public boolean isDecodable() {
        return shared;
    }

    /**
     * A Drive file not in the local cache is listed from its metadata only, so its type is unknown.
     */
    public boolean isUnknown() {
        return remote;
    }

    public void setRemote(boolean remote) {
        this.remote = remote;
    }

    public void startDownload(DownloadCallback callback, boolean forceDownload) {
        // Passes driveFile straight to DriveManager without a null check, so call setDriveFile
        // first.
        DriveManager.getInstance().startThumbnailTask(driveFile, callback, forceDownload);
    }

    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    public void setDriveFile(File driveFile) {
        this.driveFile = driveFile;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
