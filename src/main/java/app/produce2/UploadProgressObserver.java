/*
 * Observer on the upload manager that forwards each event to the upload task. Once the task is
 * cancelled or an event reports the upload finished, it detaches itself and completes the future
 * returned by uploadFiles, ending the wait in doInBackground.
 */
package app.produce2;

import android.util.Log;

import app.upload.UploadManager;

import java.util.Observable;
import java.util.Observer;

public class UploadProgressObserver implements Observer
{
    private final UploadCallback uploadCallback;

    public UploadProgressObserver(UploadCallback uploadCallback)
    {
        this.uploadCallback = uploadCallback;
    }

    @Override
    public void update(Observable observable, Object arg)
    {
        UploadManager.UploadEvent uploadData = (UploadManager.UploadEvent) arg;
        Log.i(ProduceDialog.getTag(), "progress: "+uploadData.getProgress()+" / "+uploadData.getTotalParts()+" / "+uploadData.getFailedParts());
        uploadCallback.uploadTask.onProgress(uploadData);
        if (uploadCallback.uploadTask.isCancelled() || uploadData.isFinished()) {
            observable.deleteObserver(this);
            // Any failed part fails the whole task and stores the event's error for the listener;
            // for example, 1 failed part out of 20 still fails it.
            if (uploadData.getFailedParts() > 0) {
                uploadCallback.uploadTask.failed = true;
                uploadCallback.uploadTask.error = uploadData.getError();
                Log.d(ProduceDialog.getTag(), "uploadData.getException() = "+uploadData.getError());
            }
            uploadCallback.result.setEmpty();
        }
    }
}
