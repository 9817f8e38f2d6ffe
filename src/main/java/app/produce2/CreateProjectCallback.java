/*
 * Callback that settles one folder-creation future of an UploadTask. Success and failure both
 * complete the future, so the get() loop in UploadTask.doInBackground moves on either way. Only a
 * failure sets the task's failed flag and records the error, which onPostExecute later passes to
 * the listener.
 */
package app.produce2;

import android.util.Log;

import app.cloud.api.CloudException;
import c.d.i.model.FileMetadata;
import app.diagnostics.AsyncCallback;
import app.produce2.ProduceDialog.UploadTask;
import app.util.graphics.SettableFuture;

public class CreateProjectCallback extends AsyncCallback<FileMetadata, CloudException>
{
    private final SettableFuture<?> result;
    private final UploadTask uploadTask;

    public CreateProjectCallback(UploadTask uploadTask, SettableFuture<?> result)
    {
        super();
        this.uploadTask = uploadTask;
        this.result = result;
    }

    @Override
    public void onComplete(FileMetadata response)
    {
        Log.d(ProduceDialog.getTag(), "createFolder onComplete");
        result.setEmpty();
    }

    @Override
    public void onError(CloudException error)
    {
        Log.e(ProduceDialog.getTag(), "createProject error");
        uploadTask.failed = true;
        uploadTask.error = error;
        // A null error still marks the task failed; only the message log is skipped.
        if (error != null) {
            Log.e(ProduceDialog.getTag(), error.getMessage());
        }
        result.setEmpty();
    }
}
