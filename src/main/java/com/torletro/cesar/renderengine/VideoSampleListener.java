/*
 * Receives sample and format events from ResourceCacheManager for a VideoIterator. Samples from
 * video cuts and video format changes are queued as events onto the iterator's GL renderer. Every
 * sample callback removes its cut from the current data's preparing list, which prepareNext()
 * polls until it is empty.
 */
package com.torletro.cesar.renderengine;

import android.media.MediaFormat;

import com.torletro.cesar.glfx.OESHandler;
import com.torletro.cesar.media.MediaSample;
import app.media.Cut;
import com.torletro.cesar.movie.MediaVideo;

class VideoSampleListener implements ResourceCacheManager$SampleListener {
    final VideoIterator videoIterator;

    VideoSampleListener(VideoIterator iterator) {
        videoIterator = iterator;
    }

    private void removeCutFromPrepare(Cut cut) {
        // mCurrData can be null between a release and the next load, so the removal is skipped
        // then.
        if (videoIterator.mCurrData != null) {
            videoIterator.mCurrData.removeFromPreparingCutList(cut);
        }
    }

    @Override
    public boolean onSampleRead(Cut cut, OESHandler oesHandler, MediaSample sample) {
        if (cut.getMedia() instanceof MediaVideo) {
            videoIterator.mGLRenderer.queueEvent(new SampleReadEvent(this, oesHandler, sample), false);
        }

        // Runs for every cut, video or not, so any tracked cut stops being waited on.
        removeCutFromPrepare(cut);
        return true;
    }

    @Override
    public boolean onSampleRead(Cut cut, OESHandler oesHandler) {
        removeCutFromPrepare(cut);
        return true;
    }

    @Override
    public boolean onOutputFormatChanged(Cut cut, OESHandler oesHandler, MediaFormat format) {
        boolean handled;
        
        if (cut.getMedia() instanceof MediaVideo) {
            int width = format.getInteger(MediaFormat.KEY_WIDTH);
            int height = format.getInteger(MediaFormat.KEY_HEIGHT);
            int colorFormat = format.getInteger(MediaFormat.KEY_COLOR_FORMAT);
            videoIterator.mGLRenderer.queueEvent(new OutputFormatEvent(this, oesHandler, width, height, colorFormat), false);
            handled = true;
        }
        else {
            // Format changes of non-video cuts are reported back as not handled.
            handled = false;
        }

        return handled;
    }
}
