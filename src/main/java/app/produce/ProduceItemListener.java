/*
 * When a promoted app's ad is chosen, opens that app's market URL from the activity and logs a
 * cross-promotion "Click" event with the app's code.
 */
package app.produce;

import app.iap.AppIntents;
import app.iap.FlurryAnalytics;
import app.promotion.PromotionFacade;
import app.ui.dialog.AdProgressDialog;

import com.torletro.powerdirector.produce.ProduceActivity;

public class ProduceItemListener implements AdProgressDialog.AdShowCallback {
    public final ProduceActivity activity;

    public ProduceItemListener(ProduceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdShown(PromotionFacade.PromotionApp app) {
        AppIntents.openUrlIntent(activity, app.getMarketUrl());
        FlurryAnalytics.logCrossPromote("Click", app.code);
    }
}
