package media.playback;

import android.media.MediaFormat;
import android.view.Surface;

import app.media.Cut;

/**
 * Receives samples from a source, together with their format and end-of-stream state. release()
 * frees the sink.
 */
public interface SampleSink {
    /**
     * Sets the format of the samples.
     */
    void setFormat(MediaFormat format);

    /**
     * Receives a media sample.
     */
    void writeSample(MediaSample sample);

    /**
     * Sets the source of this sink.
     */
    void setSource(Cut cut);

    /**
     * Sets whether end of stream is reached.
     */
    void setEndOfStream(boolean end);

    Cut updateWaitingCut();

    Surface getSurface();

    /**
     * Updates the presentation time of the media sample.
     */
    void setPresentationTime(long presentationTimeUs);

    void release();
}
