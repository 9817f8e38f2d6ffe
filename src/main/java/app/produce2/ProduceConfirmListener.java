/*
 * Confirm-button handler for a MovieProducePanel. After rapid repeat taps are filtered out, it
 * starts the pre-produce step with a ProduceFinishCallback when the panel has a callback.
 * Separately, it calls the panel's produceClickListener, if one is set, with a null view.
 */
package app.produce2;

import android.view.View;

import app.iap.TextFitUtil;

public class ProduceConfirmListener implements View.OnClickListener
{
    final MovieProducePanel dialog;

    ProduceConfirmListener(MovieProducePanel dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view)
    {
        if (TextFitUtil.isRapidClick()) {
            return;
        }
        if (dialog.callback != null) {
            dialog.callback.onPreProduce(dialog, new ProduceFinishCallback(this));
        }
        View.OnClickListener listener = dialog.produceClickListener;
        if (listener != null) {
            listener.onClick(null);
        }
    }
}
