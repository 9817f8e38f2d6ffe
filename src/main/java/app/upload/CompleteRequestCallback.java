/*
 * Receives the answer to a complete-upload call for UploadHelper.completeUploadRequest and wakes
 * the blocked caller. A normal answer goes into the shared success flag and a failure into the
 * error holder. The caller reads those holders only after unlockWaiter has cleared done.
 */
package app.upload;

import app.cloud.api.CloudClient2;
import app.cloud.api.CloudException;
import app.diagnostics.AsyncCallback;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class CompleteRequestCallback extends AsyncCallback<Boolean, CloudException> {
    public final CloudClient2 client;
    public final AtomicBoolean done;
    public final AtomicBoolean success;
    public final AtomicReference error;

    public CompleteRequestCallback(CloudClient2 client, AtomicBoolean done, AtomicBoolean success, AtomicReference error) {
        this.client = client;
        this.done = done;
        this.success = success;
        this.error = error;
    }

    @Override
    public void onComplete(Boolean t) {
        success.set(t);
        unlockWaiter();
    }

    /**
     * Releases the client, then clears done and notifies under done's monitor. The waiter checks
     * done under that same monitor, so the wakeup cannot be lost.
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
