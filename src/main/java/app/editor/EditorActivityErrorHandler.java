/*
 * Promise failure callback that ignores the Throwable and posts an EditorActivityResetRunnable to
 * the main thread. That runnable clears the busy flag, resets the timeline and sets the blocked
 * flag.
 */
package app.editor;


import com.torletro.powerdirector.App;
import com.torletro.powerdirector.EditorActivity;

public class EditorActivityErrorHandler implements org.jdeferred.FailCallback<Throwable> {
    public final EditorActivity activity;

    public EditorActivityErrorHandler(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFail(Throwable t) {
        App.runOnMainThread(new EditorActivityResetRunnable(this));
    }
}
