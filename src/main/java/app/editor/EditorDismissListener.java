/*
 * Clears the activity's Ken Burns dialog reference when that dialog is dismissed, so the activity
 * stops holding a closed dialog.
 */
package app.editor;

import com.torletro.powerdirector.EditorActivity;

import app.ui.dialog.KenBurnsDialog;

public class EditorDismissListener implements KenBurnsDialog.DismissListener {
    public final EditorActivity activity;

    public EditorDismissListener(EditorActivity editorActivity) {
        this.activity = editorActivity;
    }

    @Override
    public void onDismiss() {
        this.activity.kenBurnsDialog = null;
    }
}
