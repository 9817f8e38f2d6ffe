package app.editor.preview;

import app.ui.dialog.TextEditDialog;

public class ShowDialogTask implements Runnable {
    public final ShowTooltipTask task;

    public ShowDialogTask(final ShowTooltipTask task) {
        this.task = task;
    }

    /**
     * Each run makes a new dialog and stores it as current before configuring it, so the dismiss
     * and resize paths can reach it while it shows.
     */
    @Override
    public void run() {
        TitleEditor.postCallback(this.task.titleEditor);
        this.task.activity.onTextDialogShow();
        TitleEditor.setCurrentEffect(this.task.titleEditor, new TextEditDialog());
        TextEditDialog dialog = TitleEditor.getCurrentEffect(this.task.titleEditor);
        dialog.withTextStyle(this.task.clip);
        dialog.withEditCallback(TitleEditor.getSession(this.task.titleEditor));
        dialog.withDismissListener(new OutsideTouchListener(this));
        dialog.show(this.task.activity.getFragmentManager(), TextEditDialog.class.getName());
    }
}
