/*
 * Base for result callbacks: subclasses implement onComplete and onError, and producers call the
 * final notify methods. Those methods either call the subclass inline or post a CompleteRunnable
 * or ErrorRunnable, holding the value, to the handler.
 */
package app.diagnostics;

import android.os.Handler;
import android.util.Log;

/** Delivers results directly, or on the given handler's thread when one is set. */
public abstract class AsyncCallback<C, E> {
    public static final String TAG = "u";
    public final Handler handler;

    public abstract void onComplete(C c);

    public abstract void onError(E e);

    public AsyncCallback() {
        this((Handler) null);
    }

    public AsyncCallback(Handler handler) {
        this.handler = handler;
    }

    /**
     * The catch covers only an inline call or the post itself; an exception thrown later inside
     * the posted runnable escapes on the handler's thread.
     */
    public final void notifyComplete(C response) {
        try {
            if (this.handler == null) {
                onComplete(response);
            } else {
                this.handler.post(new CompleteRunnable(this, response));
            }
        } catch (Exception e) {
            Log.e(TAG, "invoke onComplete failed", e);
        }
    }

    public final void notifyCompleteWithNull() {
        // The cast lets null reach onComplete whatever C is.
        notifyComplete((C)null);
    }

    public final void notifyError(E errorInfo) {
        try {
            if (this.handler == null) {
                onError(errorInfo);
            } else {
                this.handler.post(new ErrorRunnable(this, errorInfo));
            }
        } catch (Exception e) {
            Log.e(TAG, "invoke onError failed", e);
        }
    }

    public final void notifyErrorWithNull() {
        notifyError((E) null);
    }
}
