/*
 * Audio library for one folder, with tracks from a media-store query limited to that folder and
 * sorted by name. readItem turns each cursor row into a MusicUnit with a support check and a
 * duration in microseconds. Previews play through a single MediaPlayer, and playingPosition marks
 * the playing row; each change of that row refreshes the list. Starting a preview first stops the
 * previous one, and completion, a second click on the playing row, or release also stop it.
 */
package com.torletro.powerdirector.rooms.library;

import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.rooms.unit.MusicUnit;
import com.torletro.powerdirector.util.MediaFormatChecker;
import app.iap.MediaQuery;
import app.iap.MediaQuery.QueryBuilder;
import com.torletro.powerdirector.util.MediaType;
import app.iap.MediaQuery.SortKey;

import java.io.File;

public class MusicLibrary extends AbsMediaLibrary<MusicUnit> implements MediaPlayer.OnCompletionListener {

    private static final String TAG = MusicLibrary.class.getName();
    /**
     * The column order fixes the indexes readItem uses: 0 _id, 1 _data, 2 album_id, 3 artist, 4
     * duration, 5 mime_type, 6 _display_name.
     */
    private static final String[] PROJECTION = {"_id", "_data", "album_id", "artist", "duration", "mime_type",
            // file name
            "_display_name",};
    private final QueryBuilder query;
    private MediaPlayer player;
    /**
     * -1 means nothing is playing.
     */
    int playingPosition = -1;

    public MusicLibrary(Context context, String folderName, OnLibraryLoadedListener listener) {
        super(context, R.layout.layout_library_music, folderName, listener);
        itemFactory = new BasicItemViewFactory<>(new MusicViewBinder(this, (byte) 0));
        // limit the scanning folder
        QueryBuilder query = new QueryBuilder().setUri(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        query.projection = PROJECTION;
        query.setFolder(folderName);
        // Must be stored before load(), since load calls createQuery, which reads this.query.
        this.query = query;
        load();
    }

    /**
     * Builds a MusicUnit for a recorded voice file, with the duration taken as the retriever's
     * milliseconds times 1000 (e.g. "2500" becomes 2500000). The id is the string "-1", the MIME
     * type audio/wav and the album id -1. If no duration is found, Long.parseLong throws
     * NumberFormatException.
     */
    public static MusicUnit createVoiceItemFromFile(String filePath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(filePath);
        final String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        retriever.release();
        return new MusicUnit("Voice", Long.parseLong(duration) * 1000, -1 + "", filePath, "audio/wav",
                /* supported */true, "", -1);
    }

    @Override
    MediaQuery createQuery() {
        QueryBuilder query = this.query;
        // Sets the shared builder's sortOrder on each call, so every build picks up the current
        // getSortOrder().
        query.sortOrder = getSortOrder();
        return query.build();
    }

    @Override
    final String getSortColumn() {
        return SortKey.NAME.toString();
    }

    @Override
    public MusicUnit readItem(Cursor cursor) {
        App.logToFile("MusicUnit read()", "progressLog.txt");

        int id = cursor.getInt(0);
        String path = cursor.getString(1);
        App.logToFile("id = " + id + "; " + "file = " + path, "scanning.txt", false);
        File file = new File(path);
        // Support is decided by MediaFormatChecker on the file itself; the cursor's MIME type does
        // not affect it.
        boolean supported = MediaFormatChecker.isSupported(file, MediaType.AUDIO);
        if (!supported) {
            App.logToFile(" Not supported", "scanning.txt");
        }
        int albumId = cursor.getInt(2);
        String artist = cursor.getString(3);
        // The media-store duration in milliseconds becomes microseconds, e.g. 180000 gives
        // 180000000.
        long duration = cursor.getLong(4) * 1000;
        String mimeType = cursor.getString(5);
        String fileName = cursor.getString(6);
        if (fileName == null || fileName.isEmpty()) {
            // name of the file can't null, use file name instead
            fileName = file.getName();
        }
        MusicUnit unit = new MusicUnit(fileName, duration, String.valueOf(id), path, mimeType, supported, artist, albumId);

        App.logToFile("", "scanning.txt", false);
        return unit;
    }

    @Override
    public void release() {
        try {
            // super.release runs in finally, so the loader is stopped and the listener dropped
            // even if stopping playback throws.
            stopPlayback();
        } finally {
            super.release();
        }
    }

    @Override
    public final void onPreviewClick(View view, int position) {
        // Tapping the playing row stops it; tapping any other row stops the current preview and
        // starts that one.
        if (playingPosition == position) {
            stopPlayback();
        } else {
            stopPlayback();
            if (0 <= position && position < getCount()) {
                MusicUnit item = getItem(position);
                player = new MediaPlayer();
                try {
                    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    player.setDataSource(item.getFilePath());
                    player.setOnCompletionListener(this);
                    player.prepare();
                    player.start();
                    // Set only after start succeeds, so a failed preview leaves playingPosition at
                    // -1.
                    setPlayingPosition(position);
                } catch (Throwable tr) {
                    Log.e(TAG, "", tr);
                    // The listener is detached before release so the discarded player cannot call
                    // onCompletion.
                    player.setOnCompletionListener(null);
                    player.release();
                    player = null;
                }
            }
        }
    }

    private void stopPlayback() {
        // The position is reset before the player check, so the list refreshes even when no player
        // exists; the completion listener is detached before stop and release.
        setPlayingPosition(-1);
        if (player != null) {
            player.setOnCompletionListener(null);
            player.stop();
            player.release();
            player = null;
        }
    }

    private void setPlayingPosition(int position) {
        // Notifies only on a real change, so a repeated stop triggers no extra refresh.
        if (playingPosition != position) {
            playingPosition = position;
            notifyDataSetChanged();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stopPlayback();
    }
}
