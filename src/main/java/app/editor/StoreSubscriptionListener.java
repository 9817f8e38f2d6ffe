package app.editor;

import android.view.View;

import app.config.RemoteConfigHelper;
import app.diagnostics.StringUtils;
import app.ui.dialog.ContentTypeFragment;
import app.iap.Analytics;
import app.iap.ProUtil;
import app.iap.TextFitUtil;

import com.torletro.powerdirector.StorePageActivity;

/**
 * Handles the click action for the subscription purchase button displayed on
 * the {@link StorePageActivity}. An {@link View.OnClickListener} that gates
 * the action behind tap-throttling and Pro-tier checks, logs the click event
 * via the analytics layer according to the configured button layout, sets a
 * flag to block back-navigation until the purchase flow resolves, and
 * displays the subscription purchase dialog with a callback that refreshes
 * the subscribe layout on either outcome.
 */
public class StoreSubscriptionListener implements View.OnClickListener {
    public final StorePageActivity activity;

    public StoreSubscriptionListener(StorePageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Rapid repeat taps are dropped, and so are taps from users who can already use Pro
        // features.
        if (TextFitUtil.isRapidClick() || ProUtil.canUseProFeatures()) {
            return;
        }

        String placementTag = this.activity.getIntent().getStringExtra("fromWhat");
        String layoutLabel = RemoteConfigHelper.getString2("subscription_layout_type");

        // Click analytics are logged only when the launching intent names a placement. Layout "b"
        // counts as the one-button layout.
        if (!StringUtils.isEmpty((CharSequence) placementTag)) {
            if ("b".equals(layoutLabel)) {
                Analytics.logEvent("StoreHome1ButtonLayout", "Click", "SubscriptionButton", placementTag);
            } else {
                Analytics.logEvent("StoreHome2ButtonLayout", "Click", "SubscriptionButton", placementTag);
            }
        }

        // Set before the dialog opens; StoreSubscriptionCallback clears it on either outcome.
        this.activity.blockBackPress = true;
        // The source tag is the placement plus a layout suffix, e.g. "home" becomes
        // "home1ButtonLayout". A null placement becomes the text "null".
        this.activity.showPurchaseFlow(ContentTypeFragment.fromValue(this.activity.currentPage), new StoreSubscriptionCallback(this), placementTag + ("b".equals(layoutLabel) ? "1ButtonLayout" : "2ButtonLayout"), null);
    }
}
