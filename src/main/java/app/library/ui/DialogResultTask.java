/*
 * Callback for a purchase restore: on completion it posts the sticker item held by the
 * StickerDialogClickListener that created it, and errors are ignored.
 */
package app.library.ui;

import app.diagnostics.AsyncCallback;

class DialogResultTask extends AsyncCallback
{
    private final StickerDialogClickListener dialog;

    DialogResultTask(StickerDialogClickListener dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onComplete(Object result)
    {
        LibraryAdapter4.postStickerItem(dialog.sticker, dialog.item, dialog.anchor);
    }

    @Override
    public void onError(Object error)
    {

    }
}
