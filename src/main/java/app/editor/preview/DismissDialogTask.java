/*
 * Runnable that closes the title editor's open text edit dialog and forgets it, so later tasks see
 * no dialog open.
 */
package app.editor.preview;

import app.ui.dialog.TextEditDialog;

public class DismissDialogTask implements Runnable {
    public final TitleEditor titleEditor;

    public DismissDialogTask(final TitleEditor titleEditor) {
        this.titleEditor = titleEditor;
    }

    @Override
    public void run() {
        if (this.titleEditor.currentEffect != null) {
            // Dismissing while allowing state loss lets this run even after the activity has saved
            // its instance state, where a plain dismiss would throw.
            this.titleEditor.currentEffect.dismissAllowingStateLoss();
            this.titleEditor.currentEffect = (TextEditDialog) null;
        }
    }
}
