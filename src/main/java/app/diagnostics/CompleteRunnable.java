/*
 * Posted by AsyncCallback.notifyComplete; when the handler runs it, passes the stored result to
 * the owner's onComplete.
 */
package app.diagnostics;

public class CompleteRunnable implements Runnable {
    public final AsyncCallback owner;
    public final Object result;

    public CompleteRunnable(AsyncCallback owner, Object result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void run() {
        owner.onComplete(result);
    }
}
