package app.editor;

import ad.facebook.AdController;
import app.diagnostics.AsyncCallback;
import app.ui.dialog.ActivationDialog;

public class DestroyCallback implements ActivationDialog.ActivationCallback
{
    public final BaseActivity activity;
    public final AsyncCallback callback;

    public DestroyCallback(BaseActivity owner, AsyncCallback asyncCallback)
    {
        this.activity = owner;
        this.callback = asyncCallback;
    }

    /**
     * Destroys and clears the ad view only when one exists; a non-null
     * callback is completed with null either way.
     */
    @Override
    public void onFinished()
    {
        if (BaseActivity.getAdView(this.activity) != null)
        {
            BaseActivity.getAdView(this.activity).destroy();
            BaseActivity.setAdView(this.activity, (AdController) null);
        }

        if (this.callback != null)
        {
            this.callback.notifyCompleteWithNull();
        }
    }
}
