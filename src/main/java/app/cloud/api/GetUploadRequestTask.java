/*
 * Serves as the callback of a sign-in check rather than as a Runnable. When the check succeeds,
 * onComplete makes sure the upload folder exists, then asks the cloud client for upload URLs for
 * the file and passes them on; when it fails, onError forwards the same error to the caller's
 * callback.
 */
package app.cloud.api;

import android.util.Log;

import c.d.i.model.ApiUrls;
import c.d.i.model.MediaInfo;
import c.d.i.model.MediaType;
import app.diagnostics.AsyncCallback;

public class GetUploadRequestTask extends AsyncCallback<Void, CloudException> {
    public final CloudClient2 client;
    public final String path;
    public final long clientModified;
    public final MediaType options;
    public final MediaInfo tags;
    public final int partAmount;
    public final long size;
    public final AsyncCallback<ApiUrls, CloudException> callback;

    public GetUploadRequestTask(CloudClient2 client, String path, long clientModified, MediaType options, MediaInfo tags, int partAmount, long size, AsyncCallback<ApiUrls, CloudException> callback) {
        this.client = client;
        this.path = path;
        this.clientModified = clientModified;
        this.options = options;
        this.tags = tags;
        this.partAmount = partAmount;
        this.size = size;
        this.callback = callback;
    }

    @Override
    public void onComplete(Void t) {
        try {
            // Its Boolean is ignored: an existing folder gives false and the request still goes
            // on, while a thrown CloudException skips the request and goes to the callback.
            CloudClient2.tryCreateUploadFolder(client, path);
            ApiUrls apiResult = CloudClient.getInstance(CloudClient2.getContext(client)).getUploadRequest(path, clientModified, options, tags, partAmount, size).get();
            callback.notifyComplete(apiResult);
        } catch (Exception ex) {
            Log.e(CloudClient2.getTag(), "getUploadRequest failed: " + ex.getMessage());
            callback.notifyError(CloudException.fromException(ex));
        }
    }

    @Override
    public void onError(CloudException e) {
        callback.notifyError(e);
    }
}
