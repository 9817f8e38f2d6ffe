/*
 * Finishes an upload on a pool thread. It loads the user, asks the cloud client to complete the
 * upload id at the path, stores the returned file metadata in the local database under the current
 * userId and reports true to the callback.
 */
package app.cloud.api;

import android.util.Log;

import c.d.i.model.ActionType;
import c.d.i.model.FileMetadata;
import app.diagnostics.AsyncCallback;

public class CompleteUploadTask implements Runnable {

    public final CloudClient2 client;
    public final String path;
    public final AsyncCallback<Boolean, CloudException> callback;
    public final int uploadId;

    public CompleteUploadTask(CloudClient2 client, String path, int uploadId, AsyncCallback<Boolean, CloudException> callback) {
        this.client = client;
        this.path = path;
        this.uploadId = uploadId;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            CloudClient2.ensureLoaded(client);
            FileMetadata fileResult = CloudClient.getInstance(CloudClient2.getContext(client)).completeUpload(path, uploadId).get();
            // Marking the result UPDATE before saving matches how createUploadFolder and
            // getCloudMetadata store cloud results.
            fileResult.setAction(ActionType.UPDATE);
            CloudClient2.getApi(client).saveMetadata(CloudClient2.getUserId(client), fileResult);
            callback.notifyComplete(true);
        } catch (Exception ex) {
            Log.e(CloudClient2.getTag(), "completeUpload failed: " + ex.getMessage());
            callback.notifyError(CloudException.fromException(ex));
        }
    }
}
