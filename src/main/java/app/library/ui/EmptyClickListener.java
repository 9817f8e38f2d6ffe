/*
 * OK-button handler for a message dialog. Clicking it has no effect.
 */
package app.library.ui;

import app.ui.dialog.MessageDialogFragment;

public class EmptyClickListener implements MessageDialogFragment.OnOkListener {
    private final LibraryAdapter loader;

    public EmptyClickListener(LibraryAdapter loader) {
        this.loader = loader;
    }

    public void onClick() {
    }
}
