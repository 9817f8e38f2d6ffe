/*
 * Restore-purchase callback. On completion it shows the pending preset's details at the saved
 * anchor view through the library; errors are ignored.
 */
package app.library.ui;

import app.diagnostics.AsyncCallback;

public class PresetRestoreCallback extends AsyncCallback {
    public final PresetDialogClickListener pending;

    public PresetRestoreCallback(PresetDialogClickListener pending) {
        super();
        this.pending = pending;
    }

    @Override
    public void onComplete(Object result) {
        LibraryAdapter3.showItemDetailsOf(pending.library, pending.preset, pending.anchor);
    }

    @Override
    public void onError(Object aVoid) {
    }
}
