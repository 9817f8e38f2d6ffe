package app.project.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.util.Log;
import android.util.LruCache;

import app.iap.BitmapUtil;
import app.timeline.CanvasSettings;

import com.torletro.powerdirector.App;

/**
 * Project covers: a frame of the cover clip (an image file, or a video frame at a time) or a plain
 * colour from the project's colour pattern. Generated covers are kept in memory by clip and time.
 */
public class CoverLoader {
    public static final String TAG = "CoverLoader";
    public static final int COVER_SIZE = 512;
    public static final LruCache<String, Bitmap> covers = new LruCache<String, Bitmap>(16);

    /** The cover of a clip at a time in microseconds, or null when the clip cannot be read. */
    public static Drawable loadByKey(String path, long timeUs) {
        Bitmap bitmap = covers.get(path + '@' + timeUs);
        if (bitmap == null) {
            bitmap = generateCover(path, timeUs);
        }
        return bitmap == null ? null : new BitmapDrawable(App.getAppResources(), bitmap);
    }

    public static Drawable loadCover(String path, long timeUs) {
        return loadByKey(path, timeUs);
    }

    public static Drawable loadBySource(CanvasSettings settings) {
        return new ColorDrawable(settings.getBackgroundColor());
    }

    /** Decodes the cover of a clip at a time in microseconds and keeps it for loadByKey. */
    public static Bitmap generateCover(String path, long timeUs) {
        Bitmap bitmap = BitmapUtil.decodeSampledFile(path, COVER_SIZE, COVER_SIZE, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                bitmap = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            } catch (RuntimeException e) {
                Log.e(TAG, "Cannot read cover of " + path, e);
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }
        if (bitmap != null) {
            covers.put(path + '@' + timeUs, bitmap);
        }
        return bitmap;
    }
}
