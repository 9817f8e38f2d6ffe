/*
 * Next-button handler for FacebookProduceDialog. Unless the tap counts as a rapid repeat, it asks
 * the dialog's callback to run its pre-produce step and passes a FacebookProduceCallback that
 * continues afterwards.
 */
package app.produce2;

import android.view.View;

import app.iap.TextFitUtil;

public class FacebookNextListener implements View.OnClickListener
{
    final FacebookProduceDialog dialog;

    FacebookNextListener(FacebookProduceDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view)
    {
        if (TextFitUtil.isRapidClick()) {
            return;
        }
        dialog.callback.onPreProduce(dialog, new FacebookProduceCallback(this));
    }
}
