/*
 * Opens the first track of a media file whose MIME type starts with a given prefix, then reads its
 * samples. The constructor first tries the native extractor and, if that finds no track, retries
 * with the FFmpeg extractor option. On the native path, a video track also gets its display width
 * and height from a separate probe. Reads and seeks do nothing until startAt sets the started
 * flag, and stop releases the extractor.
 */
package media.playback;

import android.media.MediaFormat;

import media.codec.MediaSource;
import media.codec.SampleExtractor;

import java.nio.ByteBuffer;
import java.security.InvalidParameterException;
import java.util.HashMap;

public class TrackReader {

    /**
     * Pairs an extractor that already has the chosen track selected with that track's format.
     */
    private static class ExtractedTrack {
        /** Extractor for extracting the audio or video samples. */
        public SampleExtractor extractor;
        public MediaFormat format;

        public ExtractedTrack(SampleExtractor extractor, MediaFormat format) {
            this.extractor = extractor;
            this.format = format;
        }
    }

    /**
     * Find a track in the given media using the given MediaCodec mime type prefix.
     * Returns a pair of the extractor and the MediaFormat, or null if no track was found.
     */
    public static ExtractedTrack findTrack(String path, String mime_prefix, boolean useFFmpeg) {
        // With useFFmpeg, an option asks the media source for that extractor. Otherwise, only for
        // video prefixes, a hint format is probed first to supply display size.
        HashMap<String, String> options = new HashMap<>();
        MediaFormat hintFormat = null;
        if (useFFmpeg) {
            options.put("CL-Use-FFmpeg-Extractor", "1");
        } else {
            // enable probe format
            if (mime_prefix.startsWith("video/"))
                hintFormat = probeFormat(path, mime_prefix);
        }

        SampleExtractor trackExtractor = null;
        MediaSource.MediaSourceBuilder builder = new MediaSource.MediaSourceBuilder(path);
        builder.setOptions(options);
        MediaSource media = builder.build();
        try {
            log("search " + mime_prefix + " from " + path);
            if (useFFmpeg) {
                log("createExtra");
                trackExtractor = SampleExtractor.createExtra(media);
            } else {
                log("createNative");
                trackExtractor = SampleExtractor.createNative(media);
            }

            // The first track whose MIME starts with the prefix and does not contain "unknown" is
            // selected and returned with its extractor left open for the caller.
            for (int i = 0; i < trackExtractor.getTrackCount(); i++) {
                MediaFormat format = trackExtractor.getTrackFormat(i);
                // A track with no MIME makes startsWith throw, which lands in the catch below and
                // returns null.
                String mime = format.getString(MediaFormat.KEY_MIME);
                log(" > " + i + ": mime-type: " + mime);
                if (mime.startsWith(mime_prefix) && !mime.contains("unknown")) {
                    log("   track selected with format: " + format);
                    trackExtractor.selectTrack(i);

                    // fix video format if needed
                    if (format.containsKey(MediaFormat.KEY_WIDTH)
                            && format.containsKey(MediaFormat.KEY_HEIGHT)) {
                        // Display size is copied only when the track has width and height and the
                        // probe supplied both display keys; otherwise the format is returned as
                        // found.
                        if (hintFormat != null) {
                            if (hintFormat.containsKey("display-width")
                                    && hintFormat.containsKey("display-height")) {
                                int displayWidth = hintFormat.getInteger("display-width");
                                int displayHeight = hintFormat.getInteger("display-height");
                                format.setInteger("display-width", displayWidth);
                                format.setInteger("display-height", displayHeight);
                                log("   extra display size: " + displayWidth + "x" + displayHeight);
                            }
                        }
                    }

                    return new ExtractedTrack(trackExtractor, format);
                }
            }
            // No match: the extractor is released here and null is returned, just as after any
            // exception.
            trackExtractor.release();
        } catch (Exception e) {
            log("Cannot get metadata about file: " + path, e);
            if (trackExtractor != null) {
                trackExtractor.release();
            }
        }
        return null;
    }

    /**
     * Opens the file with the FFmpeg option and scans its tracks, stopping at the first whose MIME
     * starts with the prefix. The result is the last format read: if none matches, that is the
     * final track's format, and it is null when there are no tracks or nothing was read before a
     * failure. The extractor is released in every case, so only the format is returned.
     */
    public static MediaFormat probeFormat(String inTmpPath, String mime_prefix) {
        HashMap<String, String> options = new HashMap<>();
        options.put("CL-Use-FFmpeg-Extractor", "1");
        MediaSource.MediaSourceBuilder builder = new MediaSource.MediaSourceBuilder(inTmpPath);
        builder.setOptions(options);
        MediaSource media = builder.build();

        SampleExtractor trackExtractor = null;
        MediaFormat hintFormat = null;
        try {
            trackExtractor = SampleExtractor.createExtra(media);
            for (int i = 0; i < trackExtractor.getTrackCount(); i++) {
                hintFormat = trackExtractor.getTrackFormat(i);
                if (hintFormat.containsKey(MediaFormat.KEY_MIME)) {
                    String mime = hintFormat.getString(MediaFormat.KEY_MIME);
                    if (mime.startsWith(mime_prefix)) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            log("Cannot get metadata about file: " + inTmpPath, e);
        } finally {
            if (trackExtractor != null) {
                trackExtractor.release();
            }
        }
        return hintFormat;
    }

    public static void log(String message, Object... args) {
    }

    public MediaFormat format = null;
    public SampleExtractor extractor;
    public boolean started = false;

    public TrackReader(String path, String mime_prefix) {
        // The FFmpeg-option retry runs only when the native extractor finds no matching track.
        ExtractedTrack track = findTrack(path, mime_prefix, false);
        if (track == null) {
            log("Use FFmpeg extractor and try again.");
            track = findTrack(path, mime_prefix, true);
        }
        // Finding no track with either extractor is fatal for the reader.
        if (track == null) throw new InvalidParameterException(
                "Could not find any track of specific MIME Type: prefix:" + mime_prefix + ", path:" + path);

        extractor = track.extractor;
        format = track.format;
    }

    public synchronized MediaFormat getFormat() {
        return this.format;
    }

    /**
     * Returns 0 before startAt, without touching the extractor.
     */
    public synchronized long getSampleTime() {
        return started ? extractor.getSampleTime() : 0;
    }

    /**
     * Releases and clears the extractor. A second call does nothing more, and with started false
     * the read methods return their not-started values instead of using the cleared extractor.
     */
    public synchronized void stop() {
        this.started = false;
        if (this.extractor != null) {
            this.extractor.release();
            this.extractor = null;
        }
    }

    public synchronized boolean hasSampleAvailable() {
        return this.started && extractor.hasSampleAvailable();
    }

    /**
     * started is set before seeking because seekTo does nothing while not started.
     */
    public synchronized void startAt(long beginAtUs) {
        started = true;
        seekTo(beginAtUs, 0);
    }

    /**
     * Reads the current sample into the given buffer; returns 0 if not started.
     */
    public synchronized int readSampleData(ByteBuffer dst, int offset) {
        // The buffer's description is taken before the read, so a rethrown error shows the buffer
        // as it was passed in, along with the track format.
        String info = dst.toString();
        try {
            return started ? extractor.readSampleData(dst, offset) : 0;
        } catch (IllegalArgumentException e) {
            String message = info + ", format:" + format;
            throw new IllegalArgumentException(message, e);
        }
    }

    /**
     * Returns false without seeking when not started, and true once the seek has been passed to
     * the extractor.
     */
    public synchronized boolean seekTo(long presentationTimeUs, int mode) {
        if (!this.started) return false;
        extractor.seekTo(presentationTimeUs, mode);
        return true;
    }
}
