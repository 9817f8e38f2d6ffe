/*
 * Bridges renderer callbacks to a VideoProducer. Init completion marks its video as ready. Render
 * completion wakes every thread waiting on the producer's lock. Each decoded frame with a
 * non-negative time is handed to the producer's muxer for encoding.
 */
package media.playback;

import app.media.render.VideoIterator;

public class RendererListener extends VideoIterator.Listener.ListenerAdapter {
    public final VideoProducer owner;

    public RendererListener(VideoProducer producer) {
        super();
        this.owner = producer;
    }

    @Override public void onInitDone() {
        VideoProducer.ProductionTimer.logStep("onInitDone");
        owner.videoReady = true;
    }

    @Override public void onRenderDone() {
        VideoProducer.ProductionTimer.logStepEnd("onRenderDone");

        // notify all
        synchronized (owner.lock) {
            owner.lock.notifyAll();
        }
    }

    @Override
    public void onFrameDecoded(int width, int height, long presentationTimeUs) {
        // Negative presentation times are dropped here and never reach the muxer.
        if(presentationTimeUs < 0) {
            return;
        }

        VideoProducer.ProductionTimer.logStep("onSwapBuffers: presentationTimeUs:" + presentationTimeUs);
        owner.muxer.swapBuffers(width, height, presentationTimeUs);
    }
}
