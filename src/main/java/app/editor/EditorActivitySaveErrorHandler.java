/*
 * Promise failure callback that keeps a view and the start and end of a range, and posts an
 * EditorActivitySaveRunnable to the main thread on failure. That runnable either only clears the
 * save-in-progress flag, or unlocks the panel and restores this range.
 */
package app.editor;

import android.view.View;


import com.torletro.powerdirector.App;
import com.torletro.powerdirector.EditorActivity;

public class EditorActivitySaveErrorHandler implements org.jdeferred.FailCallback<Throwable> {
    public final EditorActivity activity;
    public final View view;
    public final long start;
    public final long end;

    public EditorActivitySaveErrorHandler(EditorActivity activity, View view, long start, long end) {
        this.activity = activity;
        this.view = view;
        this.start = start;
        this.end = end;
    }

    @Override
    public void onFail(Throwable t) {
        App.runOnMainThread(new EditorActivitySaveRunnable(this));
    }
}
