/*
 * Handles a tap on the help screen's upgrade item. It logs the click through
 * Analytics.reportError, then opens the store page tagged From_HelpPage.
 */
package app.project.ui;

import android.view.View;

import app.iap.Analytics;
import com.torletro.powerdirector.project.HelpsActivity;

public class HelpItemClickListener implements View.OnClickListener {

    public final HelpsActivity activity;
    public final View view;

    public HelpItemClickListener(HelpsActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        Analytics.reportError("ShoppingCart", "onClick", "fromHelp");
        // The callback holds this listener so it can later reach the tapped view and the activity.
        activity.openStorePage("From_HelpPage", null, new HelpCloseCallback(this));
    }
}
