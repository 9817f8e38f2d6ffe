/*
 * Next button of the share panel. After the rapid-click check, it asks the callback for a
 * pre-produce step, with a ShareTask that requests the export afterwards.
 */
package app.produce2;

import android.view.View;

import app.iap.TextFitUtil;

public class ShareClickListener implements View.OnClickListener {
    public final SharePanel panel;

    public ShareClickListener(SharePanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View view) {
        if (TextFitUtil.isRapidClick()) {
            return;
        }
        panel.callback.onPreProduce(panel, new ShareTask(this));
    }
}
