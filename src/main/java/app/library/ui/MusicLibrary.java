/*
 * Lists the audio files of one folder from the media store and plays them for preview. Rows come
 * from a media-store cursor, and readRow checks each one for existence, folder, audio stream,
 * length and MIME type. Choosing a row starts a MediaPlayer on the unit. A single MusicAdapter
 * binds every row and shows the stop face only on the playing unit. Stopping playback, playback
 * completion and release all clear the selection and free the player.
 */
package app.library.ui;

import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

import java.io.File;
import java.util.ArrayList;

import app.editor.BaseActivity;
import app.iap.TextFitUtil;
import app.iap.MediaFiles;
import app.iap.MediaQuery;
import app.editor.items.AudioUnit;
import app.editor.items.LibraryUnit;
import app.diagnostics.FileUtils;
import app.diagnostics.StringUtils;

public class MusicLibrary extends MediaLibraryAdapter<AudioUnit> implements MediaPlayer.OnCompletionListener {
    public static final String TAG = "Yb";
    /**
     * Marks "no selection". It is null, so comparing against it is a null check.
     */
    public static final AudioUnit NONE = null;
    /**
     * The column order matters because readRow reads these columns by index, 0 to 6.
     */
    public static final String[] PROJECTION = {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.MIME_TYPE,
            MediaStore.Audio.Media.DISPLAY_NAME,
    };

    public DefaultHolderFactory adapterWrapper;
    public MediaPlayer player;
    /**
     * In this class it is changed only through setSelected, which redraws the rows.
     */
    public AudioUnit selected = NONE;
    public MusicAdapter adapter = new MusicAdapter();
    /**
     * Shared builder; createCursorSource sets the sort order on it before every build.
     */
    public final MediaQuery.QueryBuilder query;
    public final String folder;

    @Override
    public String getSettingKey() {
        return MediaQuery.SortKey.NAME.toString();
    }

    public MusicLibrary(BaseActivity activity, String folder, MediaLibraryAdapter.ItemListener itemListener) {
        super(activity, R.layout.layout_library_music, folder, itemListener);
        adapterWrapper = new DefaultHolderFactory(adapter);
        setHolderFactory(adapterWrapper);
        MediaQuery.QueryBuilder builder = MediaQuery.QueryBuilder.of(PROJECTION);
        builder.setUri(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        builder.setFolder(folder);
        query = builder;
        this.folder = folder;
        // refresh is called last, after query and folder are assigned, because createCursorSource
        // and readRow read them.
        refresh();
    }

    private static class MusicViewHolder extends UnitViewHelper.AddUnitAdapter.AddUnitHolder {
        public final ImageView mask;
        public final TextView duration;
        public final TextView artist;

        public MusicViewHolder(View v) {
            super(v);
            this.mask = (ImageView) v.findViewById(R.id.library_unit_mask);
            this.duration = (TextView) v.findViewById(R.id.library_unit_duration);
            this.artist = (TextView) v.findViewById(R.id.library_unit_artist);
            // Only layouts that have an artist view show it, and those also hide the caption
            // divider.
            if (artist != null) {
                artist.setVisibility(View.VISIBLE);
                View profile = v.findViewById(R.id.divider_unit_caption);
                if (profile != null) {
                    profile.setVisibility(View.GONE);
                }
            }
        }
    }

    class MusicAdapter extends UnitViewHelper.PlainUnitAdapter<AudioUnit> {

        @Override
        public Object createViewHolder(View v) {
            return new MusicViewHolder(v);
        }

        @Override
        public void bindItem(ItemBinder.ItemViewHolder<AudioUnit> holder) {
            super.bindItem(holder);
            MusicViewHolder tag = (MusicViewHolder) holder.tag;
            // Undecodable units are dimmed to alpha 0x40 out of 0xff, covered by the mask, and
            // lose their add and play buttons.
            boolean enabled = holder.item.isDecodable();
            tag.thumbnail.setImageAlpha(enabled ? 0xff : 0x40);
            tag.mask.setVisibility(enabled ? View.INVISIBLE : View.VISIBLE);
            tag.addButton.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
            tag.playButton.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
            // readRow stores the media-store milliseconds multiplied by 1000, so this division
            // turns them back into milliseconds for the formatter.
            tag.duration.setText(StringUtils.formatDuration(holder.item.getDuration() / 1000));
            tag.artist.setText(holder.item.artist);
            ViewSwitcher switcher = (ViewSwitcher) tag.playButton;
            // Child 1 is shown only for the unit now playing. Every other row, and every row when
            // nothing plays, shows child 0.
            int index = selected == NONE || holder.item != selected ? 0 : 1;
            switcher.setDisplayedChild(index);
        }
    }

    @Override
    public ArrayList<AudioUnit> getExtraRows() {
        // Each fetch of the extra rows also posts a marquee enable and a list invalidation to the
        // main thread.
        postRefresh();
        return super.getExtraRows();
    }

    public final void postRefresh() {
        App.runOnMainThread(new MusicInvalidateRunnable(this));
    }

    @Override
    public void release() {
        // The adapter is cleared first, so a MusicInvalidateRunnable already posted finds null and
        // does nothing. The finally makes sure the base release runs even if stopping throws.
        adapter = null;
        try {
            stopPlayback();
        } finally {
            super.release();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        // Rapid repeat clicks still reach the base handler but do not auto-add.
        if (TextFitUtil.isRapidClick()) {
            return;
        }
        ItemBinder<AudioUnit> holder = adapterWrapper.createHolder(position, getItem(position));
        // The holder is rebuilt from the clicked view, and it is marked selected only when this
        // position is the selected position.
        adapter.autoAdd(new ItemBinder.ItemViewHolder<>(view, UnitViewHelper.getViewHolder(holder, view), this, position, getItem(position), parent, selectedPosition == position));
    }

    @Override
    public MediaQuery createCursorSource() {
        MediaQuery.QueryBuilder builder = query;
        // The category supplies the sort order, which is applied to the shared builder on every
        // build.
        builder.setSortOrder(getCategory());
        return builder.build();
    }

    public void stopPlayback() {
        // The selection is cleared even when no player exists. The player is nulled after release,
        // so later calls skip this block.
        setSelected(NONE);
        if (player != null) {
            player.setOnCompletionListener(null);
            player.stop();
            player.release();
            player = null;
        }
    }

    @Override
    public AudioUnit readRow(Cursor cursor) {
        int mediaId = cursor.getInt(0);
        String filePath = cursor.getString(1);
        File file = new File(filePath);
        // Missing files are dropped, and so are files whose parent is not exactly this folder. For
        // example, with folder /music, the file /music/sub/a.mp3 has parent /music/sub and returns
        // null.
        if (!file.exists()) {
            return null;
        }
        if (!StringUtils.equals(folder, file.getParent())) {
            return null;
        }
        MediaFiles.MediaFileInfo mediaInfo = MediaFiles.getMediaInfo(file, MediaFiles.MediaFileType.AUDIO);
        boolean ready = mediaInfo.hasStream();
        // A file that fails the stream check or has a media-info duration under 500000 is still
        // listed, only marked not ready, and the adapter shows it dimmed.
        if (mediaInfo.duration < 500000) {
            Log.v(TAG, "| " + file.getName() + " > unsupported: duration");
            ready = false;
        }

        int albumId = cursor.getInt(2);
        String artist = cursor.getString(3);
        long duration = cursor.getLong(4) * 1000;
        // Only for units still ready: a media-store duration that is not positive falls back to
        // the media-info duration, and if that is also not positive the unit is not ready.
        if (ready && duration <= 0) {
            duration = mediaInfo.duration;
            if (duration <= 0) {
                ready = false;
            }
        }

        String mimeType = cursor.getString(5);
        mimeType = FileUtils.resolveMimeType(file, mimeType, "audio/");
        // For example, "audio/mpeg" passes this check untouched, while "video/mp4" makes the unit
        // not ready.
        if (!mimeType.startsWith("audio/")) {
            // "application/ogg" keeps the verdict of the stream and duration checks above.
            // Other non-audio types are unsupported.
            if (!mimeType.equals("application/ogg")) {
                ready = false;
            }
        }

        String label = cursor.getString(6);
        if (label == null || label.isEmpty()) {
            label = file.getName();
        }

        // The last flag is false here, and in this class it is true only for the voice units built
        // by createVoiceItem.
        return new AudioUnit(label, duration, String.valueOf(mediaId), filePath, mimeType, ready, artist, albumId, false);
    }

    @Override
    public void onItemChosen(AdapterView<?> parent, LibraryUnit item, View view, long id) {
        // Choosing the playing unit again works as a toggle and only stops it.
        if (selected == item) {
            stopPlayback();
            return;
        }

        // Any earlier playback stops before a new player is made, so a null item leaves nothing
        // playing.
        stopPlayback();
        if (item == null) {
            return;
        }

        final AudioUnit selectedUnit = (AudioUnit) item;
        player = new MediaPlayer();
        try {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(selectedUnit.getThumbnailName());
            player.setOnCompletionListener(this);
            player.prepare();
            player.start();
            // The item is marked selected only after playback starts. Any failure releases the
            // player, and the selection stays cleared.
            setSelected(selectedUnit);
        } catch(Throwable t) {
            // Catching Throwable covers failures in setting the source, preparing and starting.
            // The player is freed and nulled, so stopPlayback later has nothing left to release.
            player.setOnCompletionListener(null);
            player.release();
            player = null;
        }
    }

    @Override
    public String getSettingValue() {
        return "library.music.sortOption";
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        // Finished playback clears the selection and frees the player, which puts the row back to
        // its play face.
        stopPlayback();
    }

    public final void setSelected(AudioUnit selected) {
        // The list is notified only on a real change, so repeated clears cause no redraw.
        if (this.selected != selected) {
            this.selected = selected;
            notifyDataSetChanged();
        }
    }

    public static AudioUnit createVoiceItem(String path) {
        // Voice units take their duration from the file's media info and get id "-1" and type
        // "audio/wav". They are always passed as ready, with the voice flag set to true.
        MediaFiles.MediaFileInfo mediaInfo = MediaFiles.getMediaInfo(new File(path), MediaFiles.MediaFileType.AUDIO);
        return new AudioUnit("Voice", mediaInfo.duration, String.valueOf(-1), path, "audio/wav", true, "", -1L, true);
    }
}
