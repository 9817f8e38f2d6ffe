package app.editor.preview2;

import android.view.View;

import com.torletro.powerdirector.EditorActivity;

/**
 * Clears the transient tasks of the editor activity, if it is still alive.
 */
public class OpenEditorClickListener implements View.OnClickListener {
    public final EffectAdjustPanel host;

    public OpenEditorClickListener(EffectAdjustPanel host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        // The reference may already be cleared once the activity is gone; then the click does
        // nothing.
        EditorActivity activity = EffectAdjustPanel.getActivityRef(host).get();
        if (activity != null) {
            activity.clearTransientTasks();
        }
    }
}
