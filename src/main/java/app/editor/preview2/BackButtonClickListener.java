/*
 * Handles taps on the opacity panel's back button by asking the editor activity to clear its
 * transient tasks, and does nothing once the weakly held activity has been collected.
 */
package app.editor.preview2;

import android.view.View;

import com.torletro.powerdirector.EditorActivity;

public class BackButtonClickListener implements View.OnClickListener {
    public final OpacityControlPanel panel;

    public BackButtonClickListener(OpacityControlPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View view) {
        EditorActivity activity = (EditorActivity) panel.activityRef.get();
        if (activity != null) {
            activity.clearTransientTasks();
        }
    }
}
