/*
 * Handles a tap on the cross-promotion in the first notice row. Unless the tap is a rapid repeat,
 * it hides the row's promotion new icon, records the promotion, and opens the promoted app's
 * market URL from the adapter's activity. The Click@Notice analytics event is logged only when
 * openUrlIntent reports success.
 */
package app.notice.ui;

import android.view.View;

import app.iap.AppIntents;
import app.iap.FlurryAnalytics;
import app.iap.TextFitUtil;
import app.promotion.PromotionFacade;

import com.torletro.powerdirector.notification.widget.NoticeGridItem;

public class NoticeItemClickListener implements View.OnClickListener {
    public final NoticeAdapter adapter;
    public final PromotionFacade.PromotionApp promotionApp;
    public final NoticeGridItem gridItem;

    public NoticeItemClickListener(NoticeAdapter adapter, NoticeGridItem gridItem, PromotionFacade.PromotionApp promotionApp) {
        this.adapter = adapter;
        this.gridItem = gridItem;
        this.promotionApp = promotionApp;
    }

    @Override
    public void onClick(View v) {
        if (!TextFitUtil.isRapidClick()) {
            this.gridItem.setPromotionNewIconVisible(false);
            PromotionFacade.getNoticePromotion().recordPromote(this.promotionApp);
            if (AppIntents.openUrlIntent(NoticeAdapter.getActivity(this.adapter), this.promotionApp.getMarketUrl())) {
                FlurryAnalytics.logCrossPromote("Click@Notice", this.promotionApp.code);
            }
        }
    }
}
