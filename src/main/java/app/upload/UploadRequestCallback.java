/*
 * Receives the answer to an upload request for UploadHelper.requestUpload and wakes the blocked
 * caller. The returned ApiUrls go into result and a CloudException into error. The caller reads
 * them only after done is cleared: a non-null result is returned and a stored error is thrown.
 */
package app.upload;

import app.cloud.api.CloudClient2;
import app.cloud.api.CloudException;
import c.d.i.model.ApiUrls;
import app.diagnostics.AsyncCallback;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class UploadRequestCallback extends AsyncCallback<ApiUrls, CloudException> {
    public final CloudClient2 client;
    public final AtomicBoolean done;
    public final AtomicReference result;
    public final AtomicReference error;

    public UploadRequestCallback(CloudClient2 client, AtomicBoolean done, AtomicReference result, AtomicReference error) {
        this.client = client;
        this.done = done;
        this.result = result;
        this.error = error;
    }

    @Override
    public void onComplete(ApiUrls t) {
        result.set(t);
        unlockWaiter();
    }

    /**
     * Releases the client, then clears done and notifies under done's monitor. The waiter checks
     * done while holding that same lock, so the notification cannot be missed.
     */
    public final void unlockWaiter() {
        client.release();
        synchronized (done) {
            done.set(false);
            done.notifyAll();
        }
    }

    @Override
    public void onError(CloudException e) {
        error.set(e);
        unlockWaiter();
    }
}
