/*
 * Promise done callback that stores an activity, a view and a start/end range, ignores the Integer
 * result and posts EditorActivitySaveRunnable2 to the main thread, passing itself as that
 * runnable's owner.
 */
package app.editor;

import android.view.View;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.EditorActivity;

public class PreviewReadyCallback implements org.jdeferred.DoneCallback<Integer> {

    public final EditorActivity activity;
    public final View view;
    /**
     * The range bounds are kept as given; this class does not check that the start comes before
     * the end.
     */
    public final long rangeStart;
    public final long rangeEnd;

    public PreviewReadyCallback(EditorActivity activity, View view, long rangeStart, long rangeEnd) {
        this.activity = activity;
        this.view = view;
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
    }

    @Override
    public void onDone(Integer result) {
        App.runOnMainThread(new EditorActivitySaveRunnable2(this));
    }
}
