package app.library.ui;

import app.ui.dialog.MessageDialogFragment;

public class EmptyClickListener implements MessageDialogFragment.OnOkListener {
    private final VideoLibraryLoader loader;

    public EmptyClickListener(VideoLibraryLoader loader) {
        this.loader = loader;
    }

    /**
     * Pressing OK runs no code here.
     */
    public void onClick() {
    }
}
