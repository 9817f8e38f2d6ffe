/*
 * Relays VideoProducer lifecycle callbacks to the player's EventHandler as production messages.
 * This means the progress deduplication and the listener calls in VideoPlayer run on the handler's
 * thread, not on the producer's thread.
 */
package media.control;

import android.os.Message;

import media.playback.VideoProducer;

public class ProductionCallback implements VideoProducer.ProductionListener {

    public final VideoPlayer videoPlayer;

    public ProductionCallback(VideoPlayer videoPlayer) {
        this.videoPlayer = videoPlayer;
    }

    @Override
    public void onFinished() {
        // Sent with plain sendMessage, so handleMessage finds no movie entry for it and passes a
        // null movie to listeners.
        Message msg = VideoPlayer.getHandler(videoPlayer).obtainMessage(VideoPlayer.RENDER_PRODUCTION_COMPLETE);
        VideoPlayer.getHandler(videoPlayer).sendMessage(msg);
    }

    @Override
    public void onProcessProgress(int progress) {
        // Progress travels in arg1. handleMessage drops it when it equals the last progress value
        // it delivered.
        Message msg = VideoPlayer.getHandler(videoPlayer).obtainMessage(VideoPlayer.RENDER_PRODUCTION_PROGRESS, progress, 0);
        VideoPlayer.getHandler(videoPlayer).sendMessage(msg);
    }

    @Override
    public void onPrepared() {
        Message msg = VideoPlayer.getHandler(videoPlayer).obtainMessage(VideoPlayer.RENDER_PRODUCTION_PREPARED);
        VideoPlayer.getHandler(videoPlayer).sendMessage(msg);
    }

    @Override
    public void onPreProcessProgress(int progress) {
        Message msg = VideoPlayer.getHandler(videoPlayer).obtainMessage(VideoPlayer.RENDER_PRODUCTION_PREPARING, progress, 0);
        VideoPlayer.getHandler(videoPlayer).sendMessage(msg);
    }
}
