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
        // Calls made before the transcoder reports finished are ignored.
        if (transcoder.isFinished()) {
            Transcoder.TranscodeStatus status = transcoder.getStatus();
            switch (status) {
                case STATUS_SUCCESS:
                    VideoConverterService.commitTempFile(VideoConverterService.ConvertTask.getFile(this.task));
                    VideoConverterService.ConvertTask.publishResult(this.task);
                    break;
                default:
                    // Cancellation is checked first, so a cancelled task reports 41218 whatever
                    // the failure status.
                    if (this.task.isCancelled()) {
                        VideoConverterService.ConvertTask.reportError(this.task, 41218);
                    } else if (status == Transcoder.TranscodeStatus.STATUS_ERROR_INSUFFICIENT_LICENSE) {
                        VideoConverterService.ConvertTask.reportError(this.task, 40967);
                    } else if (status == Transcoder.TranscodeStatus.STATUS_ERROR_STORAGE_FULL) {
                        VideoConverterService.ConvertTask.reportError(this.task, 40964);
                    } else {
                        VideoConverterService.ConvertTask.reportError(this.task, 40961);
                    }
                    break;
            }
            // Runs after both outcomes, and after commitTempFile on success.
            VideoConverterService.discardTempFile(VideoConverterService.ConvertTask.getFile(this.task));
            // notifyAll requires the task's monitor, and it wakes threads waiting on the task.
            synchronized (this.task) {
                this.task.notifyAll();
            }
        }
    }

    @Override
    public void onProgress(int progress) {
        VideoConverterService.ConvertTask.reportProgress(this.task, progress);
    }
}
