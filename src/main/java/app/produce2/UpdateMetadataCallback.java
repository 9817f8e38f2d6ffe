/*
 * Callback for creating the project record in UploadTask. Both outcomes only log and complete the
 * future returned by createProjectRecord, so a failed record never sets the task's failed flag.
 */
package app.produce2;

import android.util.Log;

import app.cloud.api.CloudException;
import c.d.i.model.FileMetadata;
import app.diagnostics.AsyncCallback;
import app.produce2.ProduceDialog.UploadTask;
import app.util.graphics.SettableFuture;

public class UpdateMetadataCallback extends AsyncCallback<FileMetadata, CloudException>
{
    private final SettableFuture<?> result;
    private final UploadTask uploadTask;

    public UpdateMetadataCallback(UploadTask uploadTask, SettableFuture<?> result)
    {
        super();
        this.uploadTask = uploadTask;
        this.result = result;
    }

    @Override
    public void onComplete(FileMetadata response)
    {
        Log.d(ProduceDialog.getTag(), "updateMetadata onComplete");
        result.setEmpty();
    }

    @Override
    public void onError(CloudException error)
    {
        Log.e(ProduceDialog.getTag(), "updateMetadata onError");
        result.setEmpty();
    }
}
