package app.editor.preview;

import app.ui.dialog.TextEditDialog;

public class ShowDialogTask implements Runnable {
    public final ShowTooltipTask task;

    public ShowDialogTask(final ShowTooltipTask task) {
        this.task = task;
    }

    /**
     * Each run makes a new dialog and stores it as current before configuring it, so the dismiss
     * and resize paths can reach it while it shows. The timeline takes no touch meanwhile.
     */
    @Override
    public void run() {
        this.task.titleEditor.postSessionUpdate();
        this.task.activity.hidePreview();
        this.task.titleEditor.currentEffect = new TextEditDialog();
        TextEditDialog dialog = this.task.titleEditor.currentEffect;
        dialog.withTextStyle(this.task.clip);
        dialog.withEditCallback(this.task.titleEditor.session);
        dialog.withDismissListener(new OutsideTouchListener(this));
        dialog.show(this.task.activity.getFragmentManager(), TextEditDialog.class.getName());
    }
}
