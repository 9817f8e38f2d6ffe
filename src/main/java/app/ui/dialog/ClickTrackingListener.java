/*
 * On click, opens the stored product ID through AppIntents from the promotion dialog's activity,
 * and logs a cross-promotion event with the stored event name only when that open succeeds.
 */
package app.ui.dialog;

import android.view.View;

import app.iap.AppIntents;
import app.iap.FlurryAnalytics;
import app.iap.TextFitUtil;

public class ClickTrackingListener implements View.OnClickListener {

    private final String productId;
    private final String eventName;
    private final PromotionDialog owner;

    ClickTrackingListener(PromotionDialog owner, final String productId, final String eventName) {
        this.owner = owner;
        this.productId = productId;
        this.eventName = eventName;
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated clicks are dropped before anything is opened or logged.
        if(TextFitUtil.isRapidClick()) {
            return;
        }
        final String PRODUCE_CROSS_EVENT = "Click_Before_Produce";
        if(AppIntents.openUrlIntent(owner.getActivity(), productId)) {
            FlurryAnalytics.logCrossPromote(PRODUCE_CROSS_EVENT, eventName);
        }
    }

}
