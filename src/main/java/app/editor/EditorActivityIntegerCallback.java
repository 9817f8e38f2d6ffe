/*
 * Promise done callback that ignores the Integer result and posts an EditorActivityHideRunnable to
 * the main thread. That runnable clears the activity's busy and blocked flags.
 */
package app.editor;


import com.torletro.powerdirector.App;
import com.torletro.powerdirector.EditorActivity;

public class EditorActivityIntegerCallback implements org.jdeferred.DoneCallback<Integer> {
    public final EditorActivity activity;

    public EditorActivityIntegerCallback(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDone(Integer t) {
        App.runOnMainThread(new EditorActivityHideRunnable(this));
    }
}
