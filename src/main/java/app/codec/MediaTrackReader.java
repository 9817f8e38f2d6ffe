package app.codec;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads a media file's container type and the formats of its tracks, for error reports.
 */
public class MediaTrackReader {
    public final String path;
    public final MediaFormat[] formats;

    public MediaTrackReader(String path) throws IOException {
        this.path = path;
        this.formats = getTrackFormats(path);
    }

    public MediaFormat[] getTrackFormats(String path) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            MediaFormat[] trackFormats = new MediaFormat[extractor.getTrackCount()];
            for (int i = 0; i < trackFormats.length; i++) {
                trackFormats[i] = extractor.getTrackFormat(i);
            }
            return trackFormats;
        } finally {
            extractor.release();
        }
    }

    public int getTrackCount() {
        return formats.length;
    }

    /** The container's MIME type, e.g. "video/mp4", or null when it cannot be read. */
    public String getContainerName() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                // nothing left to release
            }
        }
    }
}
