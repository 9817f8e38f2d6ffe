/*
 * Models an audio item in the editor library. The constructor stores the artist and album id and
 * picks a default icon style. loadDrawable turns the album's MediaStore art into a Drawable, and
 * returns null when none can be read. The default icon comes from AudioDrawableHolder, which
 * builds two constant states once and hands out a fresh copy on each request. A single
 * RecordAudioUnit instance stands for the record-audio entry; its action posts RECORD_AUDIO on the
 * event bus, and it shows a fixed voice-over icon.
 */
package app.editor.items;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import app.diagnostics.IoUtils;
import app.editor.EventBus;
import app.iap.BitmapUtil;
import app.iap.FlurryAnalytics;
import app.iap.ItemUtils;
import app.library.ui.LibraryAdapter;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

import java.util.HashMap;
import java.util.Map;

public class AudioUnit extends DriveItem implements ItemUtils.ItemListener {
    public static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");

    public final String artist;
    public final long albumId;
    public final AudioDrawableHolder icon;

    public AudioUnit(String name, long duration, String data, String path, String fbKey, boolean enable, String artist, long albumId, boolean gridView) {
        super(name, duration, data, path, fbKey, enable);
        this.artist = artist;
        this.albumId = albumId;
        // gridView picks between the grid icon and the thumbnail icon that createPlaceholder will
        // copy.
        this.icon = new AudioDrawableHolder(gridView);
    }

    /**
     * Only data, album id and icon style are supplied; name, path and key are null, duration is 0
     * and the unit is enabled.
     */
    public static AudioUnit create(String data, long albumId, boolean gridView) {
        return new AudioUnit(null, 0, data, null, null, true, null, albumId, gridView);
    }

    public static AudioUnit getRecordUnit() {
        return RecordAudioUnit.INSTANCE;
    }

    @Override
    public void onItemsAdded(Object[] names) {

    }

    @Override
    public void onItemsRemoved(Object[] names) {
        Map<String, String> params = new HashMap<>();
        params.put("type", "music");
        params.put("name", names[0].toString());
        FlurryAnalytics.logEventWithParams("edit_add", params);
    }

    @Override
    public Drawable createPlaceholder() {
        return icon.createDrawable();
    }

    @Override
    public Drawable loadDrawable() {
        Bitmap albumArt = loadAlbumArt(albumId);
        if (albumArt == null) {
            return null;
        } else {
            return BitmapUtil.toDrawable(albumArt);
        }
    }

    /**
     * Any Throwable, from opening the URI or from decoding, is swallowed and ends in null.
     * BitmapFactory also yields null for data it cannot decode, so callers must handle null either
     * way.
     */
    public static Bitmap loadAlbumArt(long albumId) {
        AssetFileDescriptor afd = null;
        try {
            ContentResolver resolver = App.getAppContext().getContentResolver();
            Uri artUri = ContentUris.withAppendedId(ALBUM_ART_URI, albumId);

            afd = resolver.openAssetFileDescriptor(artUri, "r");
            if (afd != null) {
                return BitmapFactory.decodeFileDescriptor(afd.getFileDescriptor());
            }
        } catch (Throwable ignore) {
        } finally {
            // Runs on every path, including the early return and the case where afd was never
            // opened.
            IoUtils.closeQuietly(afd);
        }

        return null;
    }

    /**
     * The two constant states are static, so they are loaded once when this class first
     * initializes and are shared by every holder.
     */
    private static class AudioDrawableHolder {
        public static Drawable.ConstantState gridIconState;
        public static Drawable.ConstantState thumbnailState;

        static {
            Drawable drawable = androidx.core.content.ContextCompat.getDrawable(App.getAppContext(), R.drawable.icon_library_music_default_gridview);
            if (drawable != null) {
                gridIconState = drawable.getConstantState();
            }

            drawable = androidx.core.content.ContextCompat.getDrawable(App.getAppContext(), R.drawable.thumbnail_music_default_n);
            if (drawable != null) {
                thumbnailState = drawable.getConstantState();
            }
        }

        public final boolean gridStyle;

        public AudioDrawableHolder(boolean gridStyle) {
            this.gridStyle = gridStyle;
        }

        public Drawable createDrawable() {
            // newDrawable gives each caller its own Drawable backed by the shared state, so bounds
            // or alpha set on one copy do not leak into another.
            return (gridStyle ? gridIconState : thumbnailState).newDrawable(App.getAppResources());
        }
    }

    private static class RecordAudioUnit extends AudioUnit implements LibraryUnit.ActionHandler {
        /**
         * Shared instance returned by getRecordUnit. Its albumId of -1 never reaches loadAlbumArt
         * because loadDrawable is overridden below.
         */
        public static final RecordAudioUnit INSTANCE = new RecordAudioUnit();

        public RecordAudioUnit() {
            super(null, 0, "RecordAudioUnit", null, null, true, "", -1, true);
        }

        @Override
        public void onAction(LibraryAdapter adapter) {
            EventBus.postEvent(EventBus.EventType.RECORD_AUDIO);
        }

        @Override
        public String getTitle() {
            return App.getStringRes(R.string.btn_audio_record);
        }

        @Override
        public Drawable loadDrawable() {
            return androidx.core.content.ContextCompat.getDrawable(App.getAppContext(), R.drawable.icon_library_voice_over);
        }

        @Override
        public Drawable getDisplayDrawable() {
            return loadDrawable();
        }
    }
}
