/*
 * Handles a shopping cart click on the About screen. Rapid taps and clicks while finishing are
 * dropped; otherwise it reports the event through Analytics.reportError and opens the store page
 * with source tag From_About_Shopping_Cart and an AboutUpgradeCallback.
 */
package app.project.ui;

import android.view.View;

import app.iap.Analytics;
import app.iap.TextFitUtil;

import com.torletro.powerdirector.project.AboutActivity;

public class AboutShoppingCartListener implements View.OnClickListener
{
    public final AboutActivity activity;

    public AboutShoppingCartListener(AboutActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view)
    {
        if (TextFitUtil.isRapidClick()) {
            return;
        }

        if (activity.isFinishing()) {
            return;
        }

        Analytics.reportError("ShoppingCart", "onClick", "fromAbout");

        activity.openStorePage("From_About_Shopping_Cart", null, new AboutUpgradeCallback(this));
    }
}
