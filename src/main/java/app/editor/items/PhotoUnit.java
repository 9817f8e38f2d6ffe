/*
 * Represents a photo library item that may also be a picture-in-picture source. It holds a width,
 * a height and a kind value that is passed to rotateFlipDrawable when drawing. For a unit with a
 * drive file, loadDrawable uses the drive thumbnail or a default photo icon. Otherwise it looks up
 * a MediaStore image thumbnail and falls back to a MINI_KIND thumbnail fetched by id. A single
 * CapturePhotoUnit stands for the take-picture entry, whose action posts TAKE_PICTURE
 * asynchronously.
 */
package app.editor.items;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;

import app.editor.EventBus;
import app.iap.BitmapUtil;
import app.iap.FlurryAnalytics;
import app.iap.ItemUtils;
import app.library.ui.LibraryAdapter;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

import java.util.HashMap;
import java.util.Map;

public class PhotoUnit extends DriveItem implements ItemUtils.ItemListener {
    /**
     * Only selects the analytics type in onItemsRemoved: "photo_pip" when true, "photo" otherwise.
     */
    public final boolean pip;
    public final int kind;
    public final int width;
    public final int height;

    /**
     * Delegates with pip false and a width and height of 0.
     */
    public PhotoUnit(String name, long duration, String data, String path, String fbKey, boolean enable, int kind) {
        this(false, name, duration, data, path, fbKey, enable, 0, 0, kind);
    }

    public PhotoUnit(
            boolean pip,
            String name,
            long duration,
            String data,
            String path,
            String fbKey,
            boolean enable,
            int width,
            int height,
            int kind) {

        super(name, duration, data, path, fbKey, enable);
        this.pip = pip;
        this.kind = kind;
        this.width = width;
        this.height = height;
    }

    /**
     * Only data and kind are supplied; name, path and key are null, duration is 0 and the unit is
     * enabled.
     */
    public static PhotoUnit create(String data, int kind) {
        return new PhotoUnit(null, 0, data, null, null, true, kind);
    }

    public static PhotoUnit getCaptureUnit() {
        return CapturePhotoUnit.INSTANCE;
    }

    @Override
    public void onItemsAdded(Object[] names) {

    }

    /**
     * Both branches read only names[0] and log "edit_add"; the only difference is the type string.
     */
    @Override
    public void onItemsRemoved(Object[] names) {
        if (this.pip) {
            Map<String, String> params = new HashMap<>();
            params.put("type", "photo_pip");
            params.put("name", names[0].toString());
            FlurryAnalytics.logEventWithParams("edit_add", params);
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("type", "photo");
            params.put("name", names[0].toString());
            FlurryAnalytics.logEventWithParams("edit_add", params);
        }
    }

    @Override
    public Drawable loadDrawable() {
        // A unit with a drive file never touches MediaStore. A null drive thumbnail is replaced by
        // the default photo icon.
        if (getDriveFile() != null) {
            Drawable drive = getDriveThumbnail();
            return drive == null ? App.getAppResources().getDrawable(R.drawable.icon_library_photo_default_gridview) : drive;
        } else {
            // The thumbnails table, its DATA column and its IMAGE_ID column are passed to the
            // inherited loader.
            BitmapDrawable drawable = loadDriveThumbnail(
                    MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Thumbnails.DATA,
                    MediaStore.Images.Thumbnails.IMAGE_ID
            );

            // When the first lookup yields null, the MINI_KIND bitmap is used instead. Whichever
            // drawable results is then rotated or flipped according to kind.
            return BitmapUtil.rotateFlipDrawable(drawable == null ?
                    BitmapUtil.toDrawable(loadThumbnail()) : drawable, kind, false);
        }
    }

    public int getHeight() {
        return height;
    }

    public int getKind() {
        return kind;
    }

    /**
     * getIdentity() must parse as a decimal int, or this throws NumberFormatException. MediaStore
     * may return a null bitmap.
     */
    public final Bitmap loadThumbnail() {
        return MediaStore.Images.Thumbnails.getThumbnail(
                App.getAppContext().getContentResolver(),
                Integer.parseInt(getIdentity()),
                MediaStore.Images.Thumbnails.MINI_KIND,
                null);
    }

    public int getWidth() {
        return width;
    }

    private static class CapturePhotoUnit extends PhotoUnit implements LibraryUnit.ActionHandler {
        /**
         * The one shared instance returned by getCaptureUnit.
         */
        public static final CapturePhotoUnit INSTANCE = new CapturePhotoUnit();

        public CapturePhotoUnit() {
            super(null, 0, "CapturePhotoUnit", null, null, true, 0);
        }

        /**
         * Posts TAKE_PICTURE through postAsync instead of calling the camera here.
         */
        @Override
        public void onAction(LibraryAdapter adapter) {
            EventBus.postAsync(EventBus.EventType.TAKE_PICTURE, 100);
        }

        @Override
        public String getTitle() {
            return App.getStringRes(R.string.btn_photo_capture);
        }

        @Override
        public Drawable loadDrawable() {
            return App.getAppResources().getDrawable(R.drawable.icon_btn_capture);
        }

        /**
         * Returns the icon directly, skipping the shared drawable cache.
         */
        @Override
        public Drawable getDisplayDrawable() {
            return loadDrawable();
        }
    }
}
