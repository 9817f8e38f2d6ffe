/*
 * Receives the start, progress, completion, error and result callbacks of one waveform request
 * made by AudioClipUnit.bindAudioView. Each callback is turned into a runnable posted with
 * App.runOnMainThread, so every view change happens on the main thread. onStarted leads to a
 * generation submit and onCompleted to a new retrieval, each replacing the future tagged on
 * thumbnailHost. onError marks all titles under cacheKey, and progress and bitmaps go to their own
 * runnables.
 */
package app.clip.fx;

import android.graphics.Bitmap;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.widget.TLClipThumbnailHostView;

import app.waveform.WaveFormRequest;

import java.util.List;

public class ThumbnailLoadListener implements WaveFormRequest.RequestListener {
    public final AudioClipUnit owner;
    /**
     * The clip's file path; it indexes owner's waveformViews, as in bindAudioView.
     */
    public final String cacheKey;
    public final String clipName;
    public final TLClipThumbnailHostView thumbnailHost;

    public ThumbnailLoadListener(AudioClipUnit owner, String cacheKey, String clipName, TLClipThumbnailHostView thumbnailHost) {
        this.owner = owner;
        this.cacheKey = cacheKey;
        this.clipName = clipName;
        this.thumbnailHost = thumbnailHost;
    }

    @Override
    public void onProgress(int percent) {
        App.runOnMainThread(new UpdatePercentTextRunnable(this, percent));
    }

    @Override
    public void onCompleted(WaveFormRequest request) {
        App.runOnMainThread(new SubmitWaveformTask(this, request));
    }

    @Override
    public void onError(int status) {
        App.runOnMainThread(new ClearWaveformErrorTask(this));
    }

    @Override
    public void onResult(List<Bitmap> waveformBitmaps) {
        App.runOnMainThread(new RebuildThumbnailsRunnable(this, waveformBitmaps));
    }

    @Override
    public void onStarted(WaveFormRequest request) {
        App.runOnMainThread(new SubmitBackgroundWaveformTask(this, request));
    }
}
