/*
 * Receives the answer to a list-upload call for UploadHelper.listUploadParts and wakes the blocked
 * caller. The returned Set<Integer> goes into result and a CloudException into error. The caller
 * reads them only after done has been cleared, so whichever holder was filled decides its outcome.
 */
package app.upload;

import app.cloud.api.CloudClient2;
import app.cloud.api.CloudException;
import app.diagnostics.AsyncCallback;

import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class ListRequestCallback extends AsyncCallback<Set<Integer>, CloudException> {
    public final CloudClient2 client;
    public final AtomicBoolean done;
    public final AtomicReference result;
    public final AtomicReference error;

    public ListRequestCallback(CloudClient2 client, AtomicBoolean done, AtomicReference result, AtomicReference error) {
        this.client = client;
        this.done = done;
        this.result = result;
        this.error = error;
    }

    @Override
    public void onComplete(Set<Integer> t) {
        result.set(t);
        unlockWaiter();
    }

    /**
     * Releases the client before clearing done and calling notifyAll under done's monitor. That
     * monitor is the one the waiter holds while checking the flag.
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
