/*
 * Callback for submitting an upload task's files. A successful submission does not complete the
 * future yet: onComplete attaches an UploadProgressObserver, which completes it when the upload
 * ends. A submission error marks the task failed and completes the future at once.
 */
package app.produce2;

import android.util.Log;

import app.diagnostics.AsyncCallback;
import app.produce2.ProduceDialog.UploadTask;
import app.util.graphics.SettableFuture;

public class UploadCallback extends AsyncCallback<Void, Void>
{
    final SettableFuture<?> result;
    final UploadTask uploadTask;

    public UploadCallback(UploadTask uploadTask, SettableFuture<?> result)
    {
        super();
        this.uploadTask = uploadTask;
        this.result = result;
    }

    @Override
    public void onComplete(Void response)
    {
        Log.d(ProduceDialog.getTag(), "uploadToCloud onComplete");
        uploadTask.transferManager.addObserver(new UploadProgressObserver(this));
    }

    @Override
    public void onError(Void error)
    {
        Log.e(ProduceDialog.getTag(), "uploadToCloud onError");
        uploadTask.failed = true;
        result.setEmpty();
    }
}
