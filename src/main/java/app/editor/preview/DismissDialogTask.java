package app.editor.preview;

import app.ui.dialog.TextEditDialog;

public class DismissDialogTask implements Runnable {
    public final TitleEditor titleEditor;

    public DismissDialogTask(final TitleEditor titleEditor) {
        this.titleEditor = titleEditor;
    }

    /**
     * Clearing the reference makes a repeat run do nothing. It also allows dismissal after state
     * is saved.
     */
    @Override
    public void run() {
        if (TitleEditor.getCurrentEffect(this.titleEditor) != null) {
            TitleEditor.getCurrentEffect(this.titleEditor).dismissAllowingStateLoss();
            TitleEditor.setCurrentEffect(this.titleEditor, (TextEditDialog) null);
        }
    }
}
