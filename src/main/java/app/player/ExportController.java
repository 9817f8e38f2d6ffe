/*
 * Renders a timeline to a file on a dedicated handler thread. startExport, cancel and release only
 * post messages 0, 1 and 2; ExportHandlerCallback runs them in order on that one thread, so
 * runProduction, deleteTempFile and quitHandler never overlap. runProduction registers a new
 * ExportListenerAdapter with the player and starts production into a hidden temporary file. The
 * adapter renames that file onto the output on completion or deletes it on error, and relays each
 * event to the ExportListener on the main thread through the small notifier Runnables. tempFile
 * and outputFile are shared by the handler thread and the adapter callbacks and hold the most
 * recent job's files.
 */
package app.player;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import app.media.Movie;
import app.media.render.ErrorHandler;
import app.produce.profile.ProduceProfile;
import app.timeline.TimelineEditor;

import com.torletro.powerdirector.App;

import media.control.VideoPlayer;

import java.io.File;

public class ExportController extends MediaPlayerBase {

    /**
     * Bound to the ProducerHandler thread's looper; every message is handled there.
     */
    public final Handler handler;

    /**
     * The file production writes into, set per job by runProduction and read by the adapter's
     * completion and error callbacks.
     */
    public File tempFile;

    public File outputFile;

    public ExportController() {
        // The player is created in production mode, without the hardware flag.
        super(VideoPlayer.Mode.PRODUCTION);
        handler = createHandler();
    }

    public void startExport(TimelineEditor source, ProduceProfile profile, int frameRate, int bitRate,
                            int previewWidth, int previewHeight, boolean mute, boolean useProxy, File output, ExportListener listener) {
        // previewWidth and previewHeight travel as offsetX and offsetY, mute as muted and useProxy
        // as fullFrame; runProduction reads them under those names. The job rides in Message.obj.
        ExportJob job = new ExportJob(source, profile, frameRate, bitRate, previewWidth, previewHeight, mute, useProxy, output, listener);
        handler.sendMessage(handler.obtainMessage(0, job));
    }

    public void cancel() {
        // A start message not yet handled is dropped, so a queued export never begins; message 1
        // then stops any running production and deletes its temporary file.
        handler.removeMessages(0);
        handler.sendMessage(handler.obtainMessage(1));
    }

    /**
     * Unlike the base release, this only queues message 2 after dropping pending starts and
     * cancels. released stays false until quitHandler runs on the handler thread, so the released
     * check in handleMessage cannot discard the quit message itself.
     */
    @Override
    public void release() {
        handler.removeMessages(0);
        handler.removeMessages(1);
        handler.sendMessage(handler.obtainMessage(2));
    }

    /**
     * Called once from the constructor; the thread it starts lives until quitHandler quits its
     * looper.
     */
    public final Handler createHandler() {
        HandlerThread handlerThread = new HandlerThread("ProducerHandler");
        handlerThread.start();
        return new Handler(handlerThread.getLooper(), new ExportHandlerCallback());
    }

    public final void quitHandler() {
        // Sets released and detaches the player listeners before cleanup, so handleMessage refuses
        // anything still queued.
        super.release();
        deleteTempFile();
        handler.removeCallbacksAndMessages(null);

        // quitSafely exists from API 18; older releases fall back to quit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            handler.getLooper().quitSafely();
        } else {
            handler.getLooper().quit();
        }
    }

    public final void deleteTempFile() {
        // Production is stopped before the partial temporary file is deleted; with no job yet,
        // tempFile is null and deletion is skipped.
        player.stopProduction();

        if (tempFile != null && tempFile.exists()) {
            tempFile.delete();
        }
    }

    public final void runProduction(ExportJob job) {
        // A fresh adapter per job, so each export starts with cancelled false.
        ExportListenerAdapter adapter = new ExportListenerAdapter(job.listener);
        player.setPreparedListener(adapter);
        player.setCompletionListener(adapter);
        player.setFrameFilter(adapter);
        player.setProgressListener(adapter);
        player.setMirror(job.muted);
        // The preview size from startExport is applied to the timeline before its render info is
        // read.
        job.source.setViewSize(job.offsetX, job.offsetY);
        // Example: output dir/movie.mp4 gives the temporary file dir/.movie.mp4.
        outputFile = job.outputFile;
        // Production writes to a hidden file next to the output and renames it when done.
        tempFile = new File(outputFile.getParentFile(), "." + job.outputFile.getName());

        // Size, sample rate and channel count come from the profile, frame rate and bit rate from
        // the caller, and the last argument is the useProxy flag.
        player.startProduction(job.source.getRenderInfo(), job.frame.getWidth(), job.frame.getHeight(),
                job.frameRate, job.bitRate, job.frame.getSampleRate(), job.frame.getChannelCount(), tempFile.getAbsolutePath(), job.fullFrame);
    }

    /**
     * Immutable bundle of one startExport call, carried to the handler thread in Message.obj.
     */
    private static final class ExportJob {
        public final TimelineEditor source;
        public final ProduceProfile frame;
        public final int frameRate;
        public final int bitRate;
        public final int offsetX;
        public final int offsetY;
        public final boolean muted;
        public final boolean fullFrame;
        public final File outputFile;
        public final ExportListener listener;

        public ExportJob(TimelineEditor source, ProduceProfile frame, int frameRate,
                         int bitRate, int offsetX, int offsetY, boolean muted, boolean fullFrame,
                         File outputFile, ExportListener listener) {
            this.source = source;
            this.frame = frame;
            this.frameRate = frameRate;
            this.bitRate = bitRate;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            this.muted = muted;
            this.fullFrame = fullFrame;
            this.outputFile = outputFile;
            this.listener = listener;
        }
    }

    private class ExportHandlerCallback implements Handler.Callback {
        public ExportHandlerCallback() {
        }

        @Override
        public boolean handleMessage(Message message) {
            // Once quitHandler has set released, every message is refused.
            if (released) {
                return false;
            }

            switch (message.what) {
                case 0:
                    runProduction((ExportJob) message.obj);
                    return true;
                case 1:
                    deleteTempFile();
                    return true;
                case 2:
                    quitHandler();
                    return false;
            }

            return false;
        }
    }

    /**
     * Player callbacks for one export job. File and player work happens on the calling thread, and
     * each listener notification is handed to the main thread.
     */
    class ExportListenerAdapter
            implements VideoPlayer.PreparedListener, VideoPlayer.ProgressListener,
            VideoPlayer.CompletionListener, VideoPlayer.FrameFilter {

        public ExportListener listener;

        /**
         * Set on the first error so repeated error callbacks fail the job only once; only onError
         * reads it.
         */
        public boolean cancelled = false;

        public ExportListenerAdapter(ExportListener exportListener) {
            // Rejected here so the notifier Runnables can call listener without checking it.
            if (exportListener == null) {
                throw new IllegalArgumentException();
            }
            this.listener = exportListener;
        }

        @Override
        public void onPrepared(VideoPlayer player, Movie source) {
            // With the app's test flag set, a successful prepare is turned into a forced failure
            // that goes down the error path.
            if (App.DebugFlags.isTestFlagSet()) {
                onError(player, ErrorHandler.createInfo(ErrorHandler.ErrorType.MEDIA_ERROR_UNKNOWN, ErrorHandler.ExtraType.EXTRA_NONE,
                        "Production fail!", null));
                return;
            }

            App.runOnMainThread(new PreparedNotifier(this));
        }

        @Override
        public boolean onProgress(VideoPlayer player, Movie source, int progress) {
            // onProgress and onPreparing both end in ExportListener.onProgress, through
            // ProgressNotifier and ProgressDispatcher respectively, and both return false to the
            // player.
            App.runOnMainThread(new ProgressNotifier(this, progress));
            return false;
        }

        @Override
        public void onCompleted(VideoPlayer player, Movie source) {
            if (tempFile != null && tempFile.exists()) {
                // The temporary file is renamed onto the output path before the listener hears of
                // completion.
                tempFile.renameTo(outputFile);
            }

            App.runOnMainThread(new FinishNotifier(this));
        }

        @Override
        public boolean onPreparing(VideoPlayer player, Movie source, int progress) {
            App.runOnMainThread(new ProgressDispatcher(this, progress));
            return false;
        }

        @Override
        public boolean onError(VideoPlayer player, final ErrorHandler.ErrorInfo error) {
            if (cancelled) {
                return false;
            }

            cancelled = true;
            // Order: mark cancelled, show the error toast, stop production, delete the partial
            // file, then notify the listener on the main thread.
            showMediaError(error.errorType.getCode());
            ExportController.this.player.stopProduction();

            if (tempFile != null && tempFile.exists()) {
                tempFile.delete();
            }

            App.runOnMainThread(new FailureNotifier(this, error));
            return false;
        }
    }

    /**
     * Each method is called on the main thread through App.runOnMainThread.
     */
    public interface ExportListener {
        public void onFinished();

        public void onFailed(ErrorHandler.ErrorInfo error);

        public void onPrepared();

        public void onProgress(int progress);
    }
}
