/*
 * Receives the answer to an abort call and wakes the thread blocked in
 * UploadHelper.abortUploadRequest. onComplete stores the answer in the shared success flag.
 * onError stores nothing and leaves that flag at its starting value. Both then run unlockWaiter.
 */
package app.upload;

import app.cloud.api.CloudClient2;
import app.cloud.api.CloudException;
import app.diagnostics.AsyncCallback;

import java.util.concurrent.atomic.AtomicBoolean;

public class AbortRequestCallback extends AsyncCallback<Boolean, CloudException> {
    public final CloudClient2 client;
    public final AtomicBoolean done;
    public final AtomicBoolean success;

    public AbortRequestCallback(CloudClient2 client, AtomicBoolean done, AtomicBoolean success) {
        this.client = client;
        this.done = done;
        this.success = success;
    }

    @Override
    public void onComplete(Boolean t) {
        success.set(t);
        unlockWaiter();
    }

    /**
     * Releases the client first, then clears done and notifies while holding done's monitor. The
     * waiter checks the flag under that same lock, so the wakeup cannot fall between its check and
     * its wait.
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
        unlockWaiter();
    }
}
