/*
 * Next button on the storage option panel. It asks the callback for a pre-produce step with a
 * ProduceCallback that produces the movie afterwards.
 */
package app.produce2;

import android.view.View;

import app.iap.TextFitUtil;

public class NextListener implements View.OnClickListener {
    public final MovieProducePanel panel;

    public NextListener(MovieProducePanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View view) {
        if (TextFitUtil.isRapidClick()) {
            return;
        }
        if (panel.callback != null) {
            panel.callback.onPreProduce(panel, new ProduceCallback(this));
        }

        // This runs whether or not a callback exists, so the listener must accept a null view.
        panel.nextClickListener.onClick(null);
    }
}
