/*
 * Calls updateMetadata rather than createFolder: after loading the user it sends the path, tags,
 * current time and media type to the cloud client and passes the returned metadata to the
 * callback. Nothing is written locally, and any failure reaches the callback as a CloudException.
 */
package app.cloud.api;

import c.d.i.model.BaseJsonModel;
import c.d.i.model.FileMetadata;
import c.d.i.model.MediaType;
import app.diagnostics.AsyncCallback;

public class CreateFolderWithTagsTask implements Runnable {
    public final CloudClient2 client;
    public final String path;
    public final BaseJsonModel tags;
    public final MediaType options;
    public final AsyncCallback<FileMetadata, CloudException> callback;

    public CreateFolderWithTagsTask(CloudClient2 client, String path, BaseJsonModel tags, MediaType options, AsyncCallback<FileMetadata, CloudException> callback) {
        this.client = client;
        this.path = path;
        this.tags = tags;
        this.options = options;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            CloudClient2.ensureLoaded(client);
            FileMetadata fileResult = CloudClient.getInstance(CloudClient2.getContext(client)).updateMetadata(path,
                    tags, System.currentTimeMillis(), options, 0).get();
            callback.notifyComplete(fileResult);
        } catch (Exception ex) {
            callback.notifyError(CloudException.fromException(ex));
        }
    }
}
