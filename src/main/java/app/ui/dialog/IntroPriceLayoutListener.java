/*
 * On every layout pass, calls SubscriptionDialog.resizeFiftyOffImageOf for the held view when
 * remote config introductory_price_enabled equals "true"; a missing value counts as off.
 */
package app.ui.dialog;

import android.view.View;
import android.view.ViewTreeObserver;

import app.config.RemoteConfigHelper;

public class IntroPriceLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final SubscriptionDialog owner;
    public final View view;

    public IntroPriceLayoutListener(SubscriptionDialog owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        if ("true".equals(RemoteConfigHelper.getString2("introductory_price_enabled"))) {
            SubscriptionDialog.resizeFiftyOffImageOf(owner, view);
        }
    }
}
