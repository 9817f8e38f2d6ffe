/*
 * Contract both sessions implement: attach a sink, request frames by time, stop, and release.
 */
package media.playback;

import app.slots.FrameCallback;

@SuppressWarnings("unused")
public interface PlaybackSession {
    void release();
    void stop();

    // Data
    void addSink(FrameCallback sink);
    boolean requestFrame(long presentationTimeUs);
}
