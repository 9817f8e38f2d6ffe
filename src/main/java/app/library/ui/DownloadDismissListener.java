/*
 * When the download progress dialog is dismissed, this sends the task's library to the task item's
 * key. The item must be a LockableItem.
 */
package app.library.ui;

import android.content.DialogInterface;

import app.editor.items.LockableItem;

public class DownloadDismissListener implements DialogInterface.OnDismissListener {
    public final DownloadTask owner;

    public DownloadDismissListener(DownloadTask owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        owner.owner.navigateTo(((LockableItem)owner.item).getKey());
    }
}
