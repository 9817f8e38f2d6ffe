/*
 * Handles the sticker purchase dialog. With an activity present, any button marks the sticker
 * library not ready. OK buys the item's SKU with the supplied task. Restore restores that SKU with
 * a DialogResultTask that posts the sticker item on success.
 */
package app.library.ui;

import android.content.DialogInterface;
import android.view.View;

import app.diagnostics.AsyncCallback;
import app.editor.BaseActivity;
import app.editor.items.LockableItem;

import com.torletro.powerdirector.DRA140414_02.R;

class StickerDialogClickListener implements DialogInterface.OnClickListener
{
    /**
     * Package-private so DialogResultTask can read sticker, item and anchor.
     */
    final LibraryAdapter4 sticker;
    private final BaseActivity callback;
    final LockableItem item;
    final View anchor;
    private final AsyncCallback task;

    StickerDialogClickListener(LibraryAdapter4 sticker, BaseActivity callback, AsyncCallback task, LockableItem item, View anchor)
    {
        this.sticker = sticker;
        this.callback = callback;
        this.task = task;
        this.item = item;
        this.anchor = anchor;
    }


    @Override
    @SuppressWarnings("deprecation")
    public void onClick(DialogInterface dialog, int which)
    {
        if (callback == null)
            return;
        LibraryAdapter4.setReady(sticker, false);
        // Compared with view ids, so any button other than OK and Restore only leaves the library
        // marked not ready.
        if (which == R.id.btnOkText)
            callback.purchaseSku(task, "sticker_library", item.getSku());
        else if (which == R.id.btnRestore)
            callback.restorePurchase(new DialogResultTask(this), item.getSku());
    }
}
