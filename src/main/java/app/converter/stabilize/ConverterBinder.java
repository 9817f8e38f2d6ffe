/*
 * Serves the converter binder calls on the service side. Each call builds a task, stores it in the
 * service's single task field and runs it on the service executor. Every conversion entry point
 * first goes through prepareConversion, which cancels the current task, so only the newest task is
 * tracked. A request that fails validation reports an error code to the listener and starts
 * nothing. The three entry points differ only in the task type they create: ConvertTask,
 * ReverseTask or StabilizeTask.
 */
package app.converter.stabilize;

import android.os.RemoteException;

import app.converter.stabilize.model.ConverterRequest;
import app.diagnostics.Size;

import com.torletro.service.VideoConverterService;

import java.io.File;

public class ConverterBinder extends VideoConverterInterface.Stub {
    public final VideoConverterService service;

    public ConverterBinder(VideoConverterService videoConverterService) {
        this.service = videoConverterService;
    }

    @Override
    public void cancel() {
        // The task is cancelled with mayInterruptIfRunning set and then dropped, so a second
        // cancel call does nothing.
        if (this.service.task != null) {
            this.service.task.cancel(true);
            this.service.task = null;
        }
    }

    @Override
    public void convertVideo(ConverterRequest converterRequest, VideoConverterListener videoConverterListener) throws RemoteException {
        Size targetSize = prepareConversion(converterRequest.path, converterRequest.type, videoConverterListener);
        if (targetSize != null) {
            VideoConverterService videoConverterService = this.service;
            // This entry point starts a ReverseTask. The task is stored before it executes, so a
            // later cancel can reach it.
            videoConverterService.task = new VideoConverterService.ReverseTask(videoConverterService, converterRequest, targetSize, videoConverterListener);
            // The empty Void array is the argument list for a task that takes no parameters.
            this.service.task.executeOnExecutor(this.service.executor, new Void[0]);
        }
    }

    // Cancels any running task, validates the source file and returns the target size, or null after reporting an error.
    public final Size prepareConversion(String path, int type, VideoConverterListener videoConverterListener) throws RemoteException {
        // Cancelling happens before validation, so a request that then fails still stops the
        // previous task.
        cancel();
        if (!new File(path).exists()) {
            videoConverterListener.onError(40968);
            return null;
        }
        // A null size and an empty size get different codes: 40961 for null and 40962 for a size
        // equal to Size.getEmpty().
        Size videoSize = VideoConverterService.getVideoSize(path);
        if (videoSize == null) {
            videoConverterListener.onError(40961);
            return null;
        } else if (videoSize.equals(Size.getEmpty())) {
            videoConverterListener.onError(40962);
            return null;
        } else {
            // The target size depends on the request type; the callers start a task only when the
            // returned size is not null.
            return VideoConverterService.getScaledSize(videoSize.width, videoSize.height, type);
        }
    }

    @Override
    public void stabilizeVideo(ConverterRequest converterRequest, VideoConverterListener videoConverterListener) throws RemoteException {
        Size targetSize = prepareConversion(converterRequest.path, converterRequest.type, videoConverterListener);
        if (targetSize != null) {
            VideoConverterService videoConverterService = this.service;
            // Like the other entry points, this replaces the task field, so a later cancel reaches
            // this StabilizeTask.
            videoConverterService.task = new VideoConverterService.StabilizeTask(videoConverterService, converterRequest, targetSize, videoConverterListener);
            this.service.task.executeOnExecutor(this.service.executor, new Void[0]);
        }
    }

    @Override
    public void transcodeMedia(ConverterRequest converterRequest, VideoConverterListener videoConverterListener) throws RemoteException {
        Size targetSize = prepareConversion(converterRequest.path, converterRequest.type, videoConverterListener);
        if (targetSize != null) {
            VideoConverterService videoConverterService = this.service;
            // transcodeMedia creates the ConvertTask type, whose completion ConversionCallback
            // handles.
            videoConverterService.task = new VideoConverterService.ConvertTask(videoConverterService, converterRequest, targetSize, videoConverterListener);
            this.service.task.executeOnExecutor(this.service.executor, new Void[0]);
        }
    }
}
