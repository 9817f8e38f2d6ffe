/*
 * Click listener for the shopping cart on the project screen. It reports the click to analytics,
 * refreshes panels, then opens the store page with source label From_ProjectList and a
 * ProjectShoppingCartTask that handles the outcome.
 */
package app.project.ui;

import android.view.View;

import com.torletro.powerdirector.project.ProjectActivity;

import app.iap.Analytics;

public class ProjectShoppingCartClickListener implements View.OnClickListener {
    public final ProjectActivity.ClickHandlers owner;

    public ProjectShoppingCartClickListener(ProjectActivity.ClickHandlers clickHandlers) {
        this.owner = clickHandlers;
    }

    @Override
    public void onClick(View view) {
        Analytics.reportError("ShoppingCart", "onClick", "fromProject");
        ProjectActivity.runRefreshPanels(this.owner.activity);
        this.owner.activity.openStorePage("From_ProjectList", null, new ProjectShoppingCartTask(this));
    }
}
