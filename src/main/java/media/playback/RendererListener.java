package media.playback;

import app.media.render.Renderer;

/**
 * Forwards renderer callbacks to the producer: readiness, render completion and frames for the
 * encoder.
 */
public class RendererListener extends Renderer.ListenerAdapter {
    public final VideoProducer owner;

    public RendererListener(VideoProducer producer) {
        super();
        this.owner = producer;
    }

    @Override public void onInit() {
        VideoProducer.ProductionTimer.logStep("onInitDone");
        VideoProducer.setVideoReady(owner, true);
    }

    @Override public void onRender() {
        VideoProducer.ProductionTimer.logStepEnd("onRenderDone");

        // notify all
        synchronized (VideoProducer.getLock(owner)) {
            VideoProducer.getLock(owner).notifyAll();
        }
    }

    @Override
    public void onSwapBuffers(int width, int height, long presentationTimeUs) {
        // Frames with a negative time never reach the encoder.
        if(presentationTimeUs < 0) {
            return;
        }

        VideoProducer.ProductionTimer.logStep("onSwapBuffers: presentationTimeUs:" + presentationTimeUs);
        VideoProducer.getMuxer(owner).swapBuffers(width, height, presentationTimeUs);
    }
}
