/*
 * Handles transcoder events for one attempt of a ReverseTask, where a failed attempt can ask for
 * another try. On success it commits the temp file and publishes the result. On failure it reports
 * cancellation, license or storage errors directly. Other failures report the general error only
 * when lastAttempt is set; otherwise the callback sets the shared retryRequested flag. In every
 * finished case the temp file is discarded and waiters on the task are woken, so a waiting thread
 * can read the flag once it resumes.
 */
package app.converter.stabilize;

import media.transcode.Transcoder;

import com.torletro.service.VideoConverterService;

import java.util.concurrent.atomic.AtomicBoolean;

public class StabilizerCallback implements Transcoder.TranscodeListener {
    public final boolean lastAttempt;
    /**
     * The caller passes this flag by reference, so a value set here is visible to the caller after
     * notifyAll.
     */
    public final AtomicBoolean retryRequested;
    public final VideoConverterService.ReverseTask task;

    public StabilizerCallback(VideoConverterService.ReverseTask reverseTask, boolean lastAttempt, AtomicBoolean retryRequested) {
        this.task = reverseTask;
        this.lastAttempt = lastAttempt;
        this.retryRequested = retryRequested;
    }

    @Override
    public void onTranscodeFinished(Transcoder transcoder) {
        // Callbacks from an unfinished transcoder are ignored, which leaves the flag unset and
        // wakes no waiters.
        if (transcoder.isFinished()) {
            Transcoder.TranscodeStatus status = transcoder.getStatus();
            switch (status) {
                case STATUS_SUCCESS:
                    VideoConverterService.commitTempFile(this.task.file);
                    this.task.publishResult();
                    break;
                default:
                    if (this.task.isCancelled()) {
                        this.task.reportError(41218);
                    } else if (status == Transcoder.TranscodeStatus.STATUS_ERROR_INSUFFICIENT_LICENSE) {
                        this.task.reportError(40967);
                    } else if (status == Transcoder.TranscodeStatus.STATUS_ERROR_STORAGE_FULL) {
                        this.task.reportError(40964);
                    } else if (this.lastAttempt) {
                        this.task.reportError(40961);
                    } else {
                        // Not the last attempt: only flag that another try is wanted
                        this.retryRequested.set(true);
                    }
            }
            VideoConverterService.discardTempFile(this.task.file);
            synchronized (this.task) {
                this.task.notifyAll();
            }
        }
    }

    @Override
    public void onProgress(int progress) {
        // The progress timer is cancelled before the real value is reported, so timer ticks stop
        // once actual progress arrives.
        this.task.cancelProgressTimer(progress);
        this.task.reportProgress(progress);
    }
}
