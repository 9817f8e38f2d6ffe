/*
 * On each click, toggles the editor controls based on the toolbar's current visibility.
 */
package app.editor;

import android.view.View;

import com.torletro.powerdirector.EditorActivity;

/**
 * A listener for the toggle button. It can hide/show the toolbar.
 */
public class ToggleClickListener implements View.OnClickListener {
    public final EditorActivity activity;

    public ToggleClickListener(EditorActivity act)
    {
        activity = act;
    }

    @Override
    public void onClick(View view) {
        // Only GONE counts as hidden. An INVISIBLE toolbar is treated as shown, so a click hides
        // the controls.
        if (EditorActivity.getToolbarView(activity).getVisibility() == View.GONE) {
            activity.setControlsVisible(true);
        } else {
            activity.setControlsVisible(false);
        }
    }
}
