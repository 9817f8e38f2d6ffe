/*
 * Turns transcoder events for one ConvertTask into calls on that task. On a finished transcode,
 * success commits the temp file and publishes the result. Any other status reports exactly one
 * error code, checked in this order: cancellation, then license, then storage full, then a general
 * failure. After either branch, the temp file is discarded and every thread waiting on the task is
 * woken.
 */
package app.converter.stabilize;

import media.transcode.Transcoder;

import com.torletro.service.VideoConverterService;

/**
 * Bridges Transcoder events to a ConvertTask. It reports the result or an error code, handles the
 * temp file, and wakes threads waiting on the task.
 */
public class ConversionCallback implements Transcoder.TranscodeListener {
    public final VideoConverterService.ConvertTask task;

    public ConversionCallback(VideoConverterService.ConvertTask convertTask) {
        this.task = convertTask;
    }

    @Override
    public void onTranscodeFinished(Transcoder transcoder) {
        // Callbacks from a transcoder that is not finished are ignored, so neither the temp file
        // nor any waiters are touched.
        if (transcoder.isFinished()) {
            Transcoder.TranscodeStatus status = transcoder.getStatus();
            switch (status) {
                case STATUS_SUCCESS:
                    VideoConverterService.commitTempFile(this.task.file);
                    this.task.publishResult();
                    break;
                default:
                    // Cancellation is checked before the status, so a cancelled task reports 41218
                    // whatever failure status the transcoder gave.
                    if (this.task.isCancelled()) {
                        this.task.reportError(41218);
                    } else if (status == Transcoder.TranscodeStatus.STATUS_ERROR_INSUFFICIENT_LICENSE) {
                        this.task.reportError(40967);
                    } else if (status == Transcoder.TranscodeStatus.STATUS_ERROR_STORAGE_FULL) {
                        this.task.reportError(40964);
                    } else {
                        this.task.reportError(40961);
                    }
                    break;
            }
            // This also runs after a successful commit, not only on failure.
            VideoConverterService.discardTempFile(this.task.file);
            // notifyAll requires holding the task's monitor, otherwise it throws
            // IllegalMonitorStateException.
            synchronized (this.task) {
                this.task.notifyAll();
            }
        }
    }

    @Override
    public void onProgress(int progress) {
        this.task.reportProgress(progress);
    }
}
