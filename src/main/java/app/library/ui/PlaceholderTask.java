/*
 * Callback that ignores both completion and error, holding the PurchaseDialogRunnable it was
 * created for.
 */
package app.library.ui;

import app.diagnostics.AsyncCallback;

class PlaceholderTask extends AsyncCallback
{
    private final PurchaseDialogRunnable owner;

    PlaceholderTask(PurchaseDialogRunnable task)
    {
        this.owner = task;
    }

    @Override
    public void onComplete(Object result)
    {
        // do nothing
    }

    @Override
    public void onError(Object error)
    {
        // do nothing
    }
}
