/*
 * Posted by AsyncCallback.notifyError; when the handler runs it, passes the stored error to the
 * owner's onError.
 */
package app.diagnostics;

public class ErrorRunnable implements Runnable {
    public final AsyncCallback owner;
    public final Object error;

    public ErrorRunnable(AsyncCallback owner, Object error) {
        this.owner = owner;
        this.error = error;
    }

    @Override
    public void run() {
        owner.onError(this.error);
    }
}
