/*
 * Next button of the YouTube panel. After the rapid-click check, it asks the callback for a
 * pre-produce step, with a YoutubeTask that requests the export afterwards.
 */
package app.produce2;

import android.view.View;

import app.iap.TextFitUtil;

public class YoutubeNextListener implements View.OnClickListener {
    public final YoutubePanel panel;

    public YoutubeNextListener(YoutubePanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View view) {
        if (TextFitUtil.isRapidClick()) {
            return;
        }

        panel.callback.onPreProduce(panel, new YoutubeTask(this));
    }
}
