/*
 * Opens a media file with MediaExtractor and selects one track by MIME prefix, exposing seek,
 * advance and sample reads on it. For video, the track's format is enriched with a display width
 * and height taken from a second extractor that getTrackExtraFormat() opens. Reads and seeks do
 * nothing until start() has been called and stop again after release(), all under the instance
 * lock.
 */
package com.torletro.cesar.media;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import com.torletro.media.aa;
import com.torletro.media.ab;
import com.torletro.media.o;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Locale;

public class MediaSource {
    private final static String TAG = "MediaSource";

    private MediaExtractor mExtractor;
    private int mSelectedTrackIndex = -1;
    private MediaFormat mFormat = null;
    private boolean bStarted = false;

    MediaSource(String filePath, String mimePrefix) throws IOException {
        MediaFormat trackExtraFormat = null;
        // Only video prefixes look up the extra format; other prefixes skip the second extractor.
        if (mimePrefix != null && mimePrefix.startsWith("video/"))
            trackExtraFormat = getTrackExtraFormat(filePath, mimePrefix);

        mExtractor = new MediaExtractor();
        mExtractor.setDataSource(filePath);
        for (int index = 0; index < mExtractor.getTrackCount(); index++) {
            MediaFormat format = mExtractor.getTrackFormat(index);
            String mime = format.getString(MediaFormat.KEY_MIME);
            Log.d(TAG, "Track mime:" + mime + " search prefix:" + mimePrefix);
            // The first track whose MIME starts with the prefix and does not contain "unknown" is
            // chosen; Locale.ENGLISH keeps the lower-casing independent of the device locale. The
            // prefix must not be null here, because startsWith(null) throws.
            if (mime.startsWith(mimePrefix) && !mime.toLowerCase(Locale.ENGLISH).contains("unknown")) {
                // Found the first audio or video track
                mExtractor.selectTrack(index);
                mSelectedTrackIndex = index;
                mFormat = format;
                // The display size is copied only when the track has a width and height and the
                // extra format has both display keys; otherwise the track format is left as is.
                if (mFormat.containsKey(MediaFormat.KEY_WIDTH)
                        && mFormat.containsKey(MediaFormat.KEY_HEIGHT)
                        && trackExtraFormat != null
                        && trackExtraFormat.containsKey("display-width")
                        && trackExtraFormat.containsKey("display-height")) {
                    mFormat.setInteger("display-width", trackExtraFormat.getInteger("display-width"));
                    mFormat.setInteger("display-height", trackExtraFormat.getInteger("display-height"));
                }
                break;
            }
        }

        // With no matching track, the extractor is released before throwing, so a failed
        // constructor leaves it closed.
        if (mSelectedTrackIndex < 0) {
            release();
            throw new InvalidParameterException("Could not find any track of specific MIME Type: prefix:" + mimePrefix + " path:" + filePath);
        }
    }

    static MediaFormat getTrackExtraFormat(String path, String mimePrefix) {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("CL-Use-FFmpeg-Extractor", "1");

        MediaFormat trackExtraFormat = null;

        aa dataSource;
        ab dataSourceFactory = new ab(path);
        dataSourceFactory.d = headers;
        dataSource = dataSourceFactory.a();

        // Any exception while opening or scanning is rethrown as IllegalStateException carrying
        // the prefix and path, and extractor.a() runs in the finally block whether or not the scan
        // throws.
        try {
            final o extractor = o.a(dataSource, true);
            try {
                // Without a match, the last track's format is kept
                for (int index = 0; index < extractor.b(); index++) {
                    trackExtraFormat = extractor.a(index);
                    if (trackExtraFormat.containsKey(MediaFormat.KEY_MIME) && trackExtraFormat.getString(MediaFormat.KEY_MIME).startsWith(mimePrefix)) {
                        break;
                    }

                }
            } finally {
                extractor.a();
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot get track format: [" + mimePrefix + "] " + path, e);
        }

        // Null only when the source reports no tracks.
        return trackExtraFormat;
    }

    synchronized MediaFormat getFormat() {
        return mFormat;
    }

    synchronized boolean advance() {
        if (!isStarted())
            return false;
        return mExtractor.advance();
    }

    /**
     * Marks the source started, which the read methods require, and seeks to the sync sample at or
     * before timeUs, so the first sample read can be decoded on its own.
     */
    synchronized void start(long timeUs) {
        final int mode = MediaExtractor.SEEK_TO_PREVIOUS_SYNC;
        bStarted = true;
        mExtractor.seekTo(timeUs, mode);
    }

    /**
     * Nulling the extractor makes a second release a no-op, and clearing bStarted makes later
     * reads return their not-started defaults instead of touching the extractor.
     */
    synchronized void release() {
        if (mExtractor != null) {
            bStarted = false;
            mExtractor.release();
            mExtractor = null;
        }
    }

    synchronized boolean isStarted() {
        return bStarted;
    }

    synchronized long getSampleTime() {
        if (!isStarted())
            return 0;
        return mExtractor.getSampleTime();
    }

    /**
     * Returns 0 before start or after release instead of the extractor's result.
     */
    synchronized int readSampleData(ByteBuffer byteBuf, int offset) {
        if (!isStarted())
            return 0;
        return mExtractor.readSampleData(byteBuf, offset);
    }

    synchronized boolean seekTo(long timesUs) {
        return seekTo(timesUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
    }

    /**
     * Returns true once the seek is issued, whether or not a sample exists at that time.
     */
    synchronized boolean seekTo(long timesUs, int mode) {
        if (!isStarted())
            return false;
        mExtractor.seekTo(timesUs, mode);
        return true;
    }
}
