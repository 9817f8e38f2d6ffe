package app.library.ui;

import android.content.DialogInterface;

import app.editor.items.LockableItem;

/**
 * Cancelling the premium reminder of a locked sticker folder opens the folder's "NEW" store page,
 * as its OK button does.
 */
public class RemindPremiumDismissListener implements DialogInterface.OnCancelListener {
    public final LibraryAdapter4 host;
    public final LockableItem item;

    public RemindPremiumDismissListener(LibraryAdapter4 host, LockableItem item) {
        this.host = host;
        this.item = item;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (host.context == null || host.getPageListener() == null) {
            return;
        }
        host.getPageListener().onItemLoaded(new LibraryAdapter4(host.context, "NEW", false, host.getPageListener(), item.getKey(), item.getSku(), item.getTitle()));
    }
}
