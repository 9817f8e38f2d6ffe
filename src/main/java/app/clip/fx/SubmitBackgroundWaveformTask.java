/*
 * Posted by ThumbnailLoadListener.onStarted. It submits a generation request to WaveFormLoader and
 * stores the new future as the host's task tag, replacing the previous one. It skips this only
 * when the stored future has been cancelled; with no stored future it still submits.
 */
package app.clip.fx;

import com.torletro.powerdirector.DRA140414_02.R;

import app.waveform.WaveFormLoader;
import app.waveform.WaveFormRequest;

import java.util.concurrent.Future;

public class SubmitBackgroundWaveformTask implements Runnable {
    public final ThumbnailLoadListener holder;
    public final WaveFormRequest request;

    public SubmitBackgroundWaveformTask(ThumbnailLoadListener holder, WaveFormRequest request) {
        this.holder = holder;
        this.request = request;
    }

    @Override
    public void run() {
        Future<?> cancelable = (Future<?>) holder.thumbnailHost.getTag(R.id.timeline_unit_visualizer_task);
        if (cancelable == null || !cancelable.isCancelled()) {
            Future<Boolean> task = WaveFormLoader.getInstance().submitGeneration(request);
            holder.thumbnailHost.setTag(R.id.timeline_unit_visualizer_task, task);
        }
    }
}
