/*
 * Finishes an upload: notifies the dialog's listener if one is set, clears the dialog's upload
 * task, then runs the given continuation.
 */
package app.produce2;

public class CompleteRunnable implements Runnable {
    public final ProduceDialog owner;
    public final Runnable continuation;

    public CompleteRunnable(ProduceDialog owner, Runnable continuation) {
        this.owner = owner;
        this.continuation = continuation;
    }

    @Override
    public void run() {
        if (owner.listener != null) {
            owner.listener.onComplete();
        }
        // The task is cleared before the continuation runs, so the continuation sees no pending
        // upload.
        owner.uploadTask = null;
        continuation.run();
    }
}
