/*
 * Posted by ThumbnailLoadListener.onCompleted. It submits a retrieval for the completed request
 * and stores the new future on the host, so a later unbind cancels this one. It is skipped only
 * when the future currently on the host has been cancelled.
 */
package app.clip.fx;

import com.torletro.powerdirector.DRA140414_02.R;

import app.waveform.WaveFormLoader;
import app.waveform.WaveFormRequest;

import java.util.concurrent.Future;

public class SubmitWaveformTask implements Runnable {
    public final ThumbnailLoadListener holder;
    public final WaveFormRequest request;

    public SubmitWaveformTask(ThumbnailLoadListener holder, WaveFormRequest request) {
        this.holder = holder;
        this.request = request;
    }

    @Override
    public void run() {
        Future<?> cancelable = (Future<?>) holder.thumbnailHost.getTag(R.id.timeline_unit_visualizer_task);
        if (cancelable == null || !cancelable.isCancelled()) {
            Future<Boolean> task = WaveFormLoader.getInstance().submitRetrieval(request);
            holder.thumbnailHost.setTag(R.id.timeline_unit_visualizer_task, task);
        }
    }
}
