/*
 * Answers are produced by getMediaInfo from a map keyed by kind and absolute path, guarded by the
 * class lock, and probed again whenever the file's lastModified differs from the value stored.
 * probe reads images through BitmapFactory bounds and audio or video through
 * MediaMetadataRetriever, and any failure becomes a "not present" record with zero sizes.
 * getFrameRate reads the file directly each call, outside the cache.
 */
package app.iap;

import android.graphics.BitmapFactory;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import app.diagnostics.Size;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * What a media file holds for one kind of stream (video, audio or image): whether it has one, its
 * duration in microseconds, size and rotation. Probes are kept per file and kind until the file
 * changes or is removed.
 */
public final class MediaFiles {
    private static final String TAG = "MediaFiles";
    /**
     * Keys look like "VIDEO:/abs/path", so one file can hold one entry per kind.
     */
    private static final Map<String, MediaFileInfo> cache = new HashMap<>();

    private MediaFiles() {
    }

    public enum MediaFileType {
        VIDEO,
        AUDIO,
        IMAGE
    }

    public static final class MediaFileInfo {
        public final MediaFileType type;
        public final long lastModified;
        public final boolean present;
        public final String name;
        /** Microseconds; 0 for a still image. */
        public final long duration;
        public final int width;
        public final int height;
        /** Degrees clockwise. */
        public final int rotation;

        MediaFileInfo(MediaFileType type, long lastModified, boolean present, String name, long duration,
                      int width, int height, int rotation) {
            this.type = type;
            this.lastModified = lastModified;
            this.present = present;
            this.name = name;
            this.duration = duration;
            this.width = width;
            this.height = height;
            this.rotation = rotation;
        }

        /** True when the file has a readable stream of this kind. */
        public boolean hasStream() {
            return present;
        }

        public String getName() {
            return name;
        }

        /** The size of the stored frames. */
        public Size getSize() {
            return new Size(width, height);
        }

        /** The size shown once the rotation is applied. */
        public Size getDisplaySize() {
            // A rotation of 90 or 270 swaps the sides: 1920x1080 at 90 degrees gives 1080x1920.
            return rotation % 180 != 0 ? new Size(height, width) : new Size(width, height);
        }
    }

    public static synchronized MediaFileInfo getMediaInfo(File file, MediaFileType type) {
        String key = type + ":" + file.getAbsolutePath();
        MediaFileInfo info = cache.get(key);
        // A missing file has lastModified 0, so its record stays until the file appears.
        if (info == null || info.lastModified != file.lastModified()) {
            info = probe(file, type);
            cache.put(key, info);
        }
        return info;
    }

    /** Probes the file now and keeps what it holds of this kind. */
    public static void addMediaFile(File file, MediaFileType type) {
        // Removing first forces a fresh probe even when the file has not changed.
        removeMediaFile(file, type);
        getMediaInfo(file, type);
    }

    /** Forgets what was probed of this kind in the file, so the next read probes it again. */
    public static synchronized void removeMediaFile(File file, MediaFileType type) {
        cache.remove(type + ":" + file.getAbsolutePath());
    }

    public static boolean isOfType(File file, MediaFileType type) {
        // A null file is false without any probe.
        return file != null && getMediaInfo(file, type).hasStream();
    }

    public static int getWidth(String path) {
        // Video dimensions; a file with no video stream gives 0.
        return getMediaInfo(new File(path), MediaFileType.VIDEO).width;
    }

    public static int getHeight(String path) {
        return getMediaInfo(new File(path), MediaFileType.VIDEO).height;
    }

    public static int getRotation(String path) {
        return getMediaInfo(new File(path), MediaFileType.VIDEO).rotation;
    }

    /** The video's size as shown, rotation applied. */
    public static Size getMediaSize(String path) {
        return getMediaInfo(new File(path), MediaFileType.VIDEO).getDisplaySize();
    }

    public static Size getImageSize(String path) {
        // Images are stored with rotation 0, so this matches the display size.
        return getMediaInfo(new File(path), MediaFileType.IMAGE).getSize();
    }

    /** Frames a second of the first video track, or 0 when the file gives none. */
    public static double getFrameRate(String path) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                // Only the first video track that carries a frame rate is used.
                if (mime != null && mime.startsWith("video/") && format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                    try {
                        // The frame rate may be stored as an int or a float, and getInteger throws
                        // ClassCastException on a float.
                        return format.getInteger(MediaFormat.KEY_FRAME_RATE);
                    } catch (ClassCastException e) {
                        return format.getFloat(MediaFormat.KEY_FRAME_RATE);
                    }
                }
            }
        } catch (Exception e) {
            android.util.Log.w(TAG, "No frame rate for " + path + ": " + e);
        } finally {
            // Runs on every path, including the early return.
            extractor.release();
        }
        return 0;
    }

    private static MediaFileInfo probe(File file, MediaFileType type) {
        long modified = file.lastModified();
        String name = file.getName();
        // A missing path or a directory gives a record with no stream and zero sizes.
        if (!file.isFile()) {
            return new MediaFileInfo(type, modified, false, name, 0, 0, 0, 0);
        }
        if (type == MediaFileType.IMAGE) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the header is read and no pixels are decoded.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            boolean present = options.outWidth > 0 && options.outHeight > 0;
            long duration = 0;
            if (present && "image/gif".equals(options.outMimeType)) {
                android.graphics.Movie movie = android.graphics.Movie.decodeFile(file.getAbsolutePath());
                // Movie gives milliseconds; 1500 becomes 1,500,000 microseconds.
                duration = movie != null ? movie.duration() * 1000L : 0;
            }
            return new MediaFileInfo(type, modified, present, name, duration,
                    Math.max(options.outWidth, 0), Math.max(options.outHeight, 0), 0);
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            boolean video = type == MediaFileType.VIDEO;
            // The retriever reports a stream as the string "yes".
            boolean present = "yes".equals(retriever.extractMetadata(video
                    ? MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO : MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO));
            String title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            // The retriever gives milliseconds, so 2500 becomes 2,500,000 microseconds.
            long duration = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000L;
            int width = 0, height = 0, rotation = 0;
            if (video) {
                width = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                height = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                rotation = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            }
            // A non-empty title from the metadata wins over the file name.
            return new MediaFileInfo(type, modified, present, title != null && !title.isEmpty() ? title : name,
                    duration, width, height, rotation);
        } catch (Exception e) {
            android.util.Log.w(TAG, "Cannot probe " + file + ": " + e);
            return new MediaFileInfo(type, modified, false, name, 0, 0, 0, 0);
        } finally {
            try {
                // Errors during release are swallowed so they cannot replace the result already
                // returned.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static long parse(String value) {
        try {
            // null, blank or non-numeric text gives 0; surrounding spaces are trimmed first.
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
