/*
 * Click handler for a confirm dialog. It dismisses the dialog and then, if the host still has a
 * context and a page listener, hands that listener a new page adapter opened for the item's key,
 * SKU and title.
 */
package app.library.ui;

import android.view.View;

import app.ui.dialog.ConfirmDialog;
import app.editor.items.LockableItem;

/**
 * Dismisses the dialog and opens a new page for the item
 */
public class ConfirmClickListener implements View.OnClickListener {
    public final LibraryAdapter4 host;
    public final LockableItem item;
    public final ConfirmDialog dialog;

    public ConfirmClickListener(LibraryAdapter4 host, ConfirmDialog dialog, LockableItem item) {
        this.host = host;
        this.dialog = dialog;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // Allowing state loss lets the dismiss go through even after the activity has saved its
        // state.
        dialog.dismissAllowingStateLoss();
        if (host.context == null || host.getPageListener() == null) {
            return;
        }
        host.getPageListener().onItemLoaded(new LibraryAdapter4(host.context, "NEW", false, host.getPageListener(), item.getKey(), item.getSku(), item.getTitle()));
    }
}
