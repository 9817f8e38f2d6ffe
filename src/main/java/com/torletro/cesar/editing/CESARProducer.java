/*
 * Runs movie production on a dedicated background thread. The public start, stop, pause, resume
 * and release calls only post messages, and ProducerHandler runs the matching on* method on that
 * thread, one at a time. The encoding itself is delegated to the EditingManager in mCESAR, which
 * writes into a hidden temporary file beside the requested output. ProduceDecorListener reads
 * mTmpFile and mTargetFile to rename that file on completion, while stop and error delete it.
 */
package com.torletro.cesar.editing;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.torletro.project.model.MovieProject;
import com.torletro.cesar.editingmanager.EditingManager;
import com.torletro.cesar.renderengine.ErrorHandler;
import app.render.StorageUtils;
import com.torletro.powerdirector.App;
import com.torletro.powerdirector.produce.profile.Profile;

import java.io.File;

public class CESARProducer extends CESARProxy {
    private static final String TAG = "CESARProducer";

    private final Handler mHandler;

    File                   mTmpFile;
    File                   mTargetFile;

    public interface MovieProduceListener {
        public abstract void onPrepared();

        public abstract void onProgress(int progress);

        public abstract void onCompletion();

        public abstract void onError(final ErrorHandler.ErrorDetailInfo errorInfo);

    }

    /**
     * Starts a new HandlerThread and wraps its looper in a Handler whose Callback is a
     * ProducerHandler for this producer.
     */
    private Handler newHandlerThrad() {
        HandlerThread thread = new HandlerThread("ProducerHandler");
        thread.start();
        return new Handler(thread.getLooper(), new ProducerHandler(this));
    }

    public CESARProducer() {
        super(EditingManager.Mode.PRODUCTION);

        Log.v(TAG,"Create CESARProducer");

        mHandler = newHandlerThrad();
    }

    @Override
    public void release() {
        // Drops queued control messages so none runs before teardown. STOP is dropped too, because
        // onRelease stops production itself.
        mHandler.removeMessages(ProducerHandler.START);
        mHandler.removeMessages(ProducerHandler.PAUSE);
        mHandler.removeMessages(ProducerHandler.RESUME);
        mHandler.removeMessages(ProducerHandler.STOP);

        mHandler.sendMessage(mHandler.obtainMessage(ProducerHandler.RELEASE));
    }

    /**
     * Runs on the handler thread. It stops production and deletes the temporary file, then
     * discards anything still queued and ends the looper. Last, it clears the listeners and
     * mCESAR, so ProducerHandler ignores any message that still arrives.
     */
    final void onRelease() {
        onStopProduction();

        mHandler.removeCallbacksAndMessages(null);
        // quitSafely exists from API 18 and still delivers messages that are already due, whereas
        // quit discards them.
        if (Build.VERSION.SDK_INT >= 18) {
            mHandler.getLooper().quitSafely();
        } else {
            mHandler.getLooper().quit();
        }

        //Inform super capsule that it need to release the resource now
        super.release();
    }

    public void startProduction(MovieProject movie, Profile profile, int referenceWidth, int referenceHeight, boolean useSoftwareDecode,
            File file, MovieProduceListener listener) {
        StartParam param = new StartParam(movie, profile, referenceWidth, referenceHeight, useSoftwareDecode, file, listener);
        mHandler.sendMessage(mHandler.obtainMessage(ProducerHandler.START, param));
    }

    final void onStartProduction(StartParam param) {
        ProduceDecorListener listener = new ProduceDecorListener(this, param.listener);
        mCESAR.setOnPreparedListener(listener);
        mCESAR.setOnCompletionListener(listener);
        mCESAR.setOnErrorListener(listener);
        mCESAR.setOnProductionProgressListener(listener);

        mCESAR.setSoftwareDecode(param.useSoftware);

        //Set the reference size
        param.movie.setReferenceSize(param.referenceWidth, param.referenceHeight);

        mTargetFile = param.output;
        // For an output of /x/movie.mp4 the temporary file is /x/.movie.mp4, in the same directory
        // as the target.
        mTmpFile = new File(mTargetFile.getParentFile(),"."+param.output.getName());

        mCESAR.startProduction(param.movie
                .getMovie(), param.profile.getWidth(), param.profile.getHeight(), param.profile.getBitrate(), param.profile
                .getSampleRate(), param.profile.getChannelCount(), mTmpFile.getAbsolutePath(),
                getAvailableCacheDir());
    }

    private static String getAvailableCacheDir() {
        File pd = StorageUtils.getAvailableCacheDir(App.getContext());
        // Yields null when StorageUtils reports no cache directory, and that null is passed on to
        // startProduction as is.
        return (pd == null) ? null : pd.getAbsolutePath();
    }

    public void stopProduction() {
        // Pending start, pause and resume requests are dropped so none runs after this stop, while
        // STOP messages already queued are kept.
        mHandler.removeMessages(ProducerHandler.START);
        mHandler.removeMessages(ProducerHandler.PAUSE);
        mHandler.removeMessages(ProducerHandler.RESUME);

        mHandler.sendMessage(mHandler.obtainMessage(ProducerHandler.STOP));
    }

    final void onStopProduction() {
        mCESAR.stopProduction();

        if (mTmpFile != null) {
            if (mTmpFile.exists()) {
                mTmpFile.delete();
            }
        }
    }

    public void pauseProduction() {
        mHandler.sendMessage(mHandler.obtainMessage(ProducerHandler.PAUSE));
    }

    final void onPauseProduction() {
        mCESAR.pauseProduction();
    }

    public void resumeProduction() {
        mHandler.sendMessage(mHandler.obtainMessage(ProducerHandler.RESUME));
    }

    final void onResumeProduction() {
        mCESAR.resumeProduction();
    }

}
