/*
 * Creates a folder on the cloud from a pool thread after loading the signed-in user, stamping it
 * with the current time, and passes the returned metadata to the callback without writing it to
 * the local database. Failures reach the callback converted by CloudException.fromException.
 */
package app.cloud.api;

import c.d.i.model.FileMetadata;
import c.d.i.model.MediaType;
import app.diagnostics.AsyncCallback;

public class CreateFolderTask2 implements Runnable {
    public final CloudClient2 client;
    public final String path;
    public final MediaType options;
    public final AsyncCallback<FileMetadata, CloudException> callback;

    public CreateFolderTask2(CloudClient2 client, String path, MediaType options, AsyncCallback<FileMetadata, CloudException> callback) {
        this.client = client;
        this.path = path;
        this.options = options;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            CloudClient2.ensureLoaded(client);
            FileMetadata fileResult = CloudClient.getInstance(CloudClient2.getContext(client)).createFolder(path,
                    null, System.currentTimeMillis(), options).get();
            callback.notifyComplete(fileResult);
        } catch (Exception ex) {
            callback.notifyError(CloudException.fromException(ex));
        }
    }
}
