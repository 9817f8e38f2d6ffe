/*
 * Queued task that, when the render engine runs it, passes a newly decoded video sample's buffer
 * to its texture.
 */
package app.media.render;

import glfx.param.OesTexture;
import media.playback.MediaSample;

public class FrameReadyRunnable implements Runnable {
    public final VideoCutListener owner;
    public final OesTexture callback;
    public final MediaSample frame;

    public FrameReadyRunnable(VideoCutListener owner, OesTexture callback, MediaSample frame) {
        this.owner = owner;
        this.callback = callback;
        this.frame = frame;
    }

    @Override
    public void run() {
        // The cast holds because VideoCutListener queues this task only for frames that are
        // MediaSample.VideoSample instances.
        callback.setMediaBufferGL(((MediaSample.VideoSample)frame).buffer);
    }
}
