/*
 * Applies the choice from the reverse dialog to the activity's editor panel, passing the reversed
 * flag and the label taken from the settings.
 */
package app.editor;

import app.editor.preview2.EditorPanel;
import app.ui.dialog.ReverseDialog;

import com.torletro.powerdirector.EditorActivity;

public class EditorUnitCallback implements ReverseDialog.OnReverseListener {
    public final EditorActivity activity;

    public EditorUnitCallback(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReverse(ReverseDialog.ReverseSettings settings) {
        EditorPanel editor = EditorActivity.getEditor(activity);
        editor.applyReverse(settings.isReversed(), settings.getLabel());
    }
}
