package app.ui.dialog;

import android.view.View;

import app.editor.BaseActivity;
import app.iap.Analytics;
import app.iap.TextFitUtil;

/**
 * Cart button of the settings page: opens the upgrade offer; the page refreshes its upgrade rows
 * once it completes.
 */
public class ShoppingCartClickListener implements View.OnClickListener {
    public final SettingsFragment owner;
    public final BaseActivity activity;

    public ShoppingCartClickListener(SettingsFragment owner, BaseActivity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (TextFitUtil.isRapidClick() || activity == null || activity.isFinishing()) {
            return;
        }
        Analytics.reportError("ShoppingCart", "onClick", "fromSettings");
        activity.showUpgradeOrSubscriptionDialog(ContentTypeFragment.ContentType.FHD_UHD, new UpdateTask(owner), "From_Settings_Shopping_Cart", null);
    }
}
