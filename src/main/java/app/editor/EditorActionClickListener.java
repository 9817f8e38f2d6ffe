package app.editor;

import android.view.View;

import com.torletro.powerdirector.EditorActivity;

/**
 * Forwards a view's click event to the associated activity's action handler.
 */
public class EditorActionClickListener implements View.OnClickListener {
    public final EditorActivity activity;

    public EditorActionClickListener(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The clicked view is ignored. Every click goes to the same activity handler, whatever its
        // source.
        EditorActivity.openFullScreenPreview(activity);
    }
}
