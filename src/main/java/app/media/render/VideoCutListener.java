/*
 * Receives per-cut events from the cut loader and turns them into work for the render engine. New
 * video frames and output format changes are wrapped in runnables and queued on the engine. Every
 * frame or ready event also removes the cut from the current segment's pending set. onCutFormat
 * converts the decoder's inclusive crop bounds into a rectangle normalized to the 0..1 range.
 */
package app.media.render;

import android.graphics.RectF;
import android.media.MediaFormat;

import app.media.Cut;
import app.media.VideoMedia;
import glfx.param.OesTexture;
import media.playback.MediaSample;

public class VideoCutListener implements CutLoader.ResourceListener {
    public final VideoIterator iterator;

    public VideoCutListener(VideoIterator iterator) {
        this.iterator = iterator;
    }

    /**
     * Does nothing when no current segment data exists; removal is by identity and ignores cuts
     * that were never pending.
     */
    public final void notifyCut(Cut cut) {
        if (VideoIterator.getCurrData(iterator) == null) {
            return;
        }
        VideoIterator.getCurrData(iterator).removePendingCut(cut);
    }

    @Override
    public boolean onCutFrame(Cut cut, OesTexture callback, MediaSample frame) {
        // Only video frames bound for a frame-buffer texture get a GL upload, and samples with
        // index -10 are skipped. Either way, the cut is still cleared from the pending set below.
        if (cut.getMedia() instanceof VideoMedia
                && frame instanceof MediaSample.VideoSample
                && callback.isUseFrameBufferTexture()
                && frame.getIndex() != -10) {
            // Update OESTexture on GLThread
            VideoIterator.getRenderEngine(iterator).queueEvent(new FrameReadyRunnable(this, callback, frame), false);
        }
        notifyCut(cut);
        return true;
    }

    @Override
    public boolean onCutReady(Cut cut, OesTexture handler) {
        notifyCut(cut);
        return true;
    }

    @Override
    public boolean onCutFormat(Cut cut, OesTexture callback, MediaFormat format) {
        // Trigger update on GLThread
        if (cut.getMedia() instanceof VideoMedia) {
            int videoDecodedWidth, videoDecodedHeight;
            int cropLeft, cropRight, cropTop, cropBottom;

            VideoIterator.logInfo("onOutputFormatChanged, for cut %s, format %s", cut, format);
            int colorFormat = format.getInteger(MediaFormat.KEY_COLOR_FORMAT);
            videoDecodedWidth = format.getInteger(MediaFormat.KEY_WIDTH);
            videoDecodedHeight = format.getInteger(MediaFormat.KEY_HEIGHT);

            // Get crop(W, H) value
            if (format.containsKey("crop-left") && format.containsKey("crop-right")){
                // Crop values read from the decoder format are inclusive pixel indices.
                cropLeft = format.getInteger("crop-left");
                cropRight = format.getInteger("crop-right");
                VideoIterator.logInfo("  Get crop(W) (%d, %d)", cropLeft, cropRight);
                // A non-zero left edge is only logged; the value is still used in the rectangle.
                if(cropLeft != 0) {
                	VideoIterator.logError("Unexpected cropLeft %d", new Object[]{cropLeft});
                }
            } else {
                // Without both keys the crop spans the full decoded width, so cropRight is width-1
                // because the bounds are inclusive.
                cropLeft = 0;
                cropRight = videoDecodedWidth-1;
            }
            if (format.containsKey("crop-top") && format.containsKey("crop-bottom")){
                cropTop = format.getInteger("crop-top");
                cropBottom = format.getInteger("crop-bottom");
                VideoIterator.logInfo("  Get crop(H) (%d, %d)", cropTop, cropBottom);
                if(cropTop != 0) {
                    VideoIterator.logError("Unexpected cropTop %d", new Object[]{cropTop});
                }
            } else {
                cropTop = 0;
                cropBottom = videoDecodedHeight-1;
                VideoIterator.logInfo("Decide VideoDecodedHeight %d by KEY_HEIGHT", videoDecodedHeight);
            }
            RectF cropRect;
            // Adding 1 to the inclusive end gives the exclusive edge. For example, height 1088
            // with crop-bottom 1079 gives a bottom of 1080/1088 ≈ 0.993, while missing crop keys
            // give 1.0 on both axes.
            cropRect = new RectF(cropLeft/(float)videoDecodedWidth
                    , cropTop/(float)videoDecodedHeight
                    , (float)(cropRight+1)/(float)videoDecodedWidth
                    , (float)(cropBottom+1)/(float)videoDecodedHeight);
            VideoIterator.getRenderEngine(iterator).queueEvent(new CropUpdateRunnable(this, callback,
                    videoDecodedWidth,  videoDecodedHeight,  colorFormat,  cropRect), false);
            return true;
        } else {
            // Non-video media queue nothing and report the event as unhandled.
            return false;
        }
    }
}
