/*
 * Runs the loader's file query off the main thread and returns video items for the files found. A
 * row is kept only if its file exists and its parent directory equals the loader's folder. Each
 * kept file is probed for video and audio streams. Its sizes, duration and rotation go into a
 * VideoItem along with the loader's mediaOnly flag.
 */
package app.library.ui;

import android.database.Cursor;
import android.os.AsyncTask;

import app.diagnostics.IoUtils;
import app.diagnostics.Size;
import app.diagnostics.StringUtils;
import app.editor.items.VideoItem;
import app.iap.AppLogger;
import app.iap.MediaFiles;

import java.io.File;
import java.util.ArrayList;

public class LibraryQueryTask extends AsyncTask<Void, Void, ArrayList<VideoItem>> {
    private final VideoLibraryLoader loader;

    public LibraryQueryTask(VideoLibraryLoader loader) {
        this.loader = loader;
    }

    public ArrayList<VideoItem> doInBackground(Void... params) {
        System.currentTimeMillis();
        ArrayList<VideoItem> items = new ArrayList();
        Cursor cursor = null;
        try {
            cursor = this.loader.fileQuery.build().runQuery(this.loader.getContext().getContentResolver());
            // Cancellation is checked before each row. A cancelled task stops early but still
            // returns the items gathered so far.
            while (!isCancelled() && cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                String filePath = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                File file = new File(filePath);
                if (file.exists()) {
                    // Only files whose direct parent equals the folder are kept. Files in
                    // subfolders are skipped.
                    if (StringUtils.equals(this.loader.folder, file.getParent())) {
                        MediaFiles.MediaFileInfo videoInfo = MediaFiles.getMediaInfo(file, MediaFiles.MediaFileType.VIDEO);
                        MediaFiles.MediaFileInfo audioInfo = MediaFiles.getMediaInfo(file, MediaFiles.MediaFileType.AUDIO);
                        boolean hasVideo = videoInfo.hasStream();
                        boolean hasAudio = audioInfo.hasStream();
                        // A video stream whose duration is zero or negative counts as no video.
                        // The item is still added.
                        if (hasVideo && videoInfo.duration <= 0) {
                            hasVideo = false;
                        }
                        Size s = videoInfo.getSize();
                        Size d = videoInfo.getDisplaySize();
                        items.add(new VideoItem(this.loader.mediaOnly, file.getName(), videoInfo.duration, String.valueOf(id), filePath, "video/", true, hasVideo, hasAudio, s.width, s.height, d, videoInfo.rotation));
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logError(e);
        } finally {
            IoUtils.close(cursor);
        }
        return items;
    }
}
