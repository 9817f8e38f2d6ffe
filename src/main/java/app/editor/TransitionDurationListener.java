/*
 * Applies the dialog's transition duration and apply-all flag to the editor, then refreshes the
 * panel. TransitionDurationClickListener creates it and reaches the activity through that holder.
 */
package app.editor;

import com.torletro.powerdirector.EditorActivity;

import app.ui.dialog.TransitionOptionsDialog;

public class TransitionDurationListener implements TransitionOptionsDialog.ApplyListener {
    public final TransitionDurationClickListener holder;

    public TransitionDurationListener(TransitionDurationClickListener transitionDurationClickListener) {
        this.holder = transitionDurationClickListener;
    }

    @Override
    public void onApply(TransitionOptionsDialog.TransitionOptions options) {
        // Duration and apply-all flag are applied first, so refreshPanel shows the new
        // values.
        EditorActivity.getEditor(this.holder.activity).setTransitionDuration(options.isApplyAllTransitions(), options.getDuration());
        this.holder.activity.refreshPanel();
    }
}
