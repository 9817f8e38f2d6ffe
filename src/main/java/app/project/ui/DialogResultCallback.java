/*
 * Relays the interstitial dialog flow's result to the owner's optional callback. Completion also
 * dismisses the owner's trial dialog, while an error leaves it open.
 */
package app.project.ui;

import app.diagnostics.AsyncCallback;

public class DialogResultCallback extends AsyncCallback
{
    public final InterstitialDialogClickListener owner;

    public DialogResultCallback(InterstitialDialogClickListener owner)
    {
        this.owner = owner;
    }

    @Override
    public void onComplete(Object result)
    {
        if (owner.callback != null) {
            owner.callback.onComplete(result);
        }
        // Dismissed even when no callback is set.
        owner.trialDialog.getDialog().dismiss();
    }

    @Override
    public void onError(Object errorCode)
    {
        if (owner.callback != null) {
            owner.callback.onError(errorCode);
        }
    }
}
