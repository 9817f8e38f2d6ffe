/*
 * Immutable description of one waveform job: a source path, a time range within a total duration
 * in the same unit, a quality level, and the listener that receives progress, bitmaps, completion
 * and errors from WaveFormLoader.
 */
package app.waveform;

import android.graphics.Bitmap;

import java.util.List;

public class WaveFormRequest {

    public enum Quality {
        /**
         * step is passed to WaveformRenderer.render; HIGH uses 1, the smallest step.
         */
        LOW(8), NORMAL(4), HIGH(1);
        public final int step;
        Quality(int step) {
            this.step = step;
        }
    }

    public interface RequestListener {
        void onStarted(WaveFormRequest request);
        void onProgress(int percentage);
        void onResult(List<Bitmap> bitmap);
        void onCompleted(WaveFormRequest request);
        void onError(int code);
    }

    final public String path;
    final public long startTime;
    final public long endTime;
    final public long duration;
    final public Quality quality;
    final public RequestListener listener;

    public WaveFormRequest(String path, long startTime, long endTime, long duration, Quality quality, RequestListener listener) {
        this.path = path;
        this.startTime = startTime;
        this.endTime = endTime;
        this.duration = duration;
        this.quality = quality;
        this.listener = listener;
    }

}
