/*
 * Handles a click on a cross-promotion tile by opening the promoted app's market URL. Only when
 * that open succeeds does it clear the promotion's "new" flag, hide the badge and log a
 * cross-promote click event.
 */
package ad.projectlist;

import android.view.View;
import android.widget.ImageView;

import app.iap.AppIntents;
import app.iap.FlurryAnalytics;
import app.iap.TextFitUtil;
import app.promotion.PromotionFacade;

public class AdClickListener implements View.OnClickListener {

    public final ProjectListPanel panel;
    public final PromotionFacade.PromotionApp appType;
    public final ImageView imageView;
    /**
     * Call-to-action variant string, appended to the analytics event name.
     */
    public final String variant;

    public AdClickListener(ProjectListPanel projectListPanel, PromotionFacade.PromotionApp promotionApp, ImageView badge, String projectType) {
        panel = projectListPanel;
        appType = promotionApp;
        imageView = badge;
        variant = projectType;
    }

    @Override
    public void onClick(View view) {
        // Returns without doing anything whenever isRapidClick reports true.
        if (TextFitUtil.isRapidClick()) {
            return;
        }
        boolean opened = AppIntents.openUrlIntent(ProjectListPanel.getPanelActivity(panel), appType.getMarketUrl());
        // The badge and promotion state change only after openUrlIntent reports success, so a
        // failed open leaves the badge visible.
        if (opened) {
            PromotionFacade.getProjectPromotion().setPromoteNew(false);
            imageView.setVisibility(View.INVISIBLE);

            // The event name includes the variant when a call-to-action type exists, so variant
            // "C" logs "Click@Project_type_C".
            if (PromotionFacade.getProjectPromotion().hasCallToActionType()) {
                FlurryAnalytics.logCrossPromote("Click@Project_type_" + variant, appType.code);
            } else {
                FlurryAnalytics.logCrossPromote("Click@Project", appType.code);
            }
        }
    }
}
