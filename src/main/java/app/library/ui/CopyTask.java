/*
 * Completion callback for the upgrade flow: on success it posts the sticker item stored in the
 * owning ContentDialogListener, and errors are ignored.
 */
package app.library.ui;

import app.diagnostics.AsyncCallback;

class CopyTask extends AsyncCallback<Void, Void>
{
    private final ContentDialogListener owner;

    CopyTask(ContentDialogListener dialog)
    {
        this.owner = dialog;
    }

    @Override
    public void onComplete(Void result)
    {
        LibraryAdapter4.postStickerItem(owner.sticker, owner.item, owner.anchor);
    }

    @Override
    public void onError(Void error)
    {

    }
}
