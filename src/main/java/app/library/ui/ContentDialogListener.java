/*
 * Reacts to any button of a content dialog by marking the sticker library not ready and opening
 * the upgrade or subscription dialog. When that flow completes, CopyTask reads this listener's
 * sticker, item and anchor to post the sticker item.
 */
package app.library.ui;

import android.content.DialogInterface;
import android.view.View;

import app.editor.BaseActivity;
import app.editor.items.LockableItem;
import app.ui.dialog.ContentTypeFragment;

class ContentDialogListener implements DialogInterface.OnClickListener
{
    /**
     * Left package-private so CopyTask can read sticker, item and anchor from this listener.
     */
    final LibraryAdapter4 sticker;
    private final BaseActivity controller;
    final LockableItem item;
    final View anchor;

    ContentDialogListener(LibraryAdapter4 sticker, BaseActivity controller, LockableItem item, View anchor)
    {
        this.sticker = sticker;
        this.controller = controller;
        this.item = item;
        this.anchor = anchor;
    }


    @Override
    @SuppressWarnings("deprecation")
    public void onClick(DialogInterface dialog, int which)
    {
        if (controller == null)
            return;
        LibraryAdapter4.setReady(sticker, false);
        controller.showUpgradeOrSubscriptionDialog(
                ContentTypeFragment.ContentType.CONTENT,
                new CopyTask(this),
                "sticker_library",
                null);
    }
}
