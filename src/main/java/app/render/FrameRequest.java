package app.render;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One frame asked of a decoder slot: the media time range, whether a seek may stop at a sync
 * frame (fastSeek) and which sync frame it takes (previousSync). cancelled is set from another
 * thread to stop the dropping of frames.
 */
public class FrameRequest {
    public final long fromUs;
    public final long toUs;
    public final long time;
    public final long timestamp;
    public final boolean fastSeek;
    public final boolean previousSync;
    public final AtomicBoolean cancelled = new AtomicBoolean(false);

    public FrameRequest(long fromUs, long toUs, boolean fastSeek, boolean previousSync) {
        this.fromUs = fromUs;
        this.toUs = toUs;
        this.time = fromUs;
        this.timestamp = fromUs;
        this.fastSeek = fastSeek;
        this.previousSync = previousSync;
    }

    public static FrameRequest create(long fromUs, long toUs, boolean fastSeek, boolean previousSync) {
        return new FrameRequest(fromUs, toUs, fastSeek, previousSync);
    }
}
