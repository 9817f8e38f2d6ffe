/*
 * Wraps another LibraryUnit under an id and label, and forwards both drawable methods to it. The
 * nested DriveFileUnit represents one Drive file and fetches its thumbnail through DriveManager.
 * It chooses the image by media type and falls back to a bundled default icon when no thumbnail is
 * available.
 */
package app.editor.items;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import app.cloud.drive.upload.DriveManager;
import app.library.ui.LibraryListAdapter;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.google.api.services.drive.model.File;

import java.io.IOException;

public class DriveUnit extends LibraryUnit {
    public final LibraryUnit delegate;
    public final String label;
    /**
     * Starts false, and nothing here sets it, so isEnabled stays false until a caller writes this
     * public field.
     */
    public boolean enabled = false;

    /**
     * The id becomes the unit's title through super(id, 0), and duration is 0.
     */
    public DriveUnit(String id, String label, LibraryUnit delegate) {
        super(id, 0);
        this.label = label;
        this.delegate = delegate;
    }

    public static DriveFileUnit create(File file, LibraryListAdapter.MediaType type) {
        return new DriveFileUnit(file, type);
    }

    /**
     * Both drawable calls go to the delegate, so caching and placeholders follow whatever the
     * delegate does.
     */
    @Override
    public Drawable loadDrawable() {
        return delegate.loadDrawable();
    }

    @Override
    public Drawable getDisplayDrawable() {
        return delegate.getDisplayDrawable();
    }

    public String getLabel() {
        return label;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public static class DriveFileUnit extends LibraryUnit {
        public static final String TAG = "a";

        public File file = null;
        public LibraryListAdapter.MediaType type = null;

        public DriveFileUnit(File file, LibraryListAdapter.MediaType type) {
            super(null, 0);
            this.file = file;
            this.type = type;
        }

        /**
         * A null bitmap and an IOException both end in the drawable for defRid; the exception is
         * only logged. Other exceptions propagate to the caller.
         */
        public final Drawable loadThumbnail(int defRid) {
            try {
                Bitmap bitmap = DriveManager.getInstance().loadThumbnail(file, type);
                Log.d("PDR", "bitmap = " + bitmap + ",file = " + file.getTitle());
                Drawable drawable = new BitmapDrawable(App.getAppResources(), bitmap);

                return bitmap == null ? App.getAppResources().getDrawable(defRid) : drawable;
            } catch (IOException e) {
                Log.e(TAG, e.toString());
                return App.getAppResources().getDrawable(defRid);
            }
        }

        /**
         * The title always comes from the string resource, because the title field is null for
         * these units.
         */
        @Override
        public String getTitle() {
            return App.getStringRes(R.string.btn_google_drive);
        }

        /**
         * MUSIC returns a fixed icon without fetching anything. PHOTO fetches a thumbnail with the
         * photo default. Every other value, including a null type, takes the video branch.
         */
        @Override
        public Drawable loadDrawable() {
            LibraryListAdapter.MediaType type = this.type;

            if (type == LibraryListAdapter.MediaType.MUSIC) {
                return App.getAppResources().getDrawable(R.drawable.icon_library_music_default_gridview);
            } else if (type == LibraryListAdapter.MediaType.PHOTO) {
                return loadThumbnail(R.drawable.icon_library_photo_default_gridview);
            } else {
                return loadThumbnail(R.drawable.icon_library_video_default_gridview);
            }
        }
    }
}
