/*
 * Button handler for a confirm dialog. When it was built with save set to true, it replaces the
 * editor's timeline state with the given project.
 */
package app.editor;

import android.view.View;

import com.torletro.powerdirector.EditorActivity;

import app.ui.dialog.ConfirmDialog;
import app.timeline.TimelineEditor;

public class SaveProjectClickListener implements View.OnClickListener {
    public final EditorActivity activity;
    public final ConfirmDialog dialog;
    public final boolean save;
    public final TimelineEditor project;

    public SaveProjectClickListener(EditorActivity editorActivity, boolean save, TimelineEditor timelineEditor, ConfirmDialog confirmDialog) {
        this.activity = editorActivity;
        this.save = save;
        this.project = timelineEditor;
        this.dialog = confirmDialog;
    }

    @Override
    public void onClick(View view) {
        if (this.save) {
            EditorActivity.getEditor(this.activity).setTimelineStateFrom(this.project);
        }
        // Both choices close the dialog. dismissAllowingStateLoss also works after the activity
        // has saved its state, where a plain dismiss would throw.
        this.dialog.dismissAllowingStateLoss();
    }
}
