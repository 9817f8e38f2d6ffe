package app.editor;

import android.view.View;

import com.torletro.powerdirector.EditorActivity;

/**
 * Forwards a click to the associated activity's pending-task handler without a follow-up action.
 */
public class EditorActionClickListener2 implements View.OnClickListener {
    public final EditorActivity activity;

    public EditorActionClickListener2(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Passing null pops the pending task with no follow-up action. The clicked view is
        // ignored.
        EditorActivity.popTaskWith(activity, null);
    }
}
