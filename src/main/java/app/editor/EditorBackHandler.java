package app.editor;

import app.editor.preview2.EditorPanel;

import com.torletro.powerdirector.EditorActivity;

/**
 * A {@link EditorPanel.Availability} implementation that routes back events through
 * the editor activity's priority chain: a pending dialog, a visible overlay or panel editing
 * consumes the event first; only once none of those hold is the toolbar dismissed and the
 * event reported as handled.
 */
public class EditorBackHandler implements EditorPanel.Availability {

    public final EditorActivity activity;

    public EditorBackHandler(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean isAvailable() {
        // Returning false leaves the back event unhandled while a dialog is pending.
        if (EditorActivity.hasPendingDialog(activity)) {
            return false;
        }
        // Each of these checks handles one back press and returns false. The toolbar is dismissed,
        // and true returned, only when none of them apply.
        if (EditorActivity.hasVisibleOverlay(activity)) {
            EditorActivity.closeOverlay(activity);
            return false;
        }
        if (EditorActivity.isEditingPanel(activity)) {
            EditorActivity.cancelEdit(activity);
            return false;
        }
        activity.dismissToolbarIfShown();
        return true;
    }

}
