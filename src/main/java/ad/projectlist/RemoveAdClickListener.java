/*
 * Opens the upgrade or subscription dialog from the native ad removal button. It tracks the click,
 * and UpgradeTask2 tracks completion.
 */
package ad.projectlist;

import android.view.View;

import app.iap.TextFitUtil;
import app.ui.dialog.ContentTypeFragment;

public class RemoveAdClickListener implements View.OnClickListener {
    public final ProjectListPanel panel;

    public RemoveAdClickListener(ProjectListPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat clicks and a missing activity are ignored before any tracking, so a "click"
        // is recorded only when the dialog will open.
        if (TextFitUtil.isRapidClick() || ProjectListPanel.getPanelActivity(panel) == null) return;
        ProjectListPanel.trackRemoveButton(panel, "click");
        // UpgradeTask2 holds this listener so its callback can reach the panel.
        ProjectListPanel.getPanelActivity(panel).showUpgradeOrSubscriptionDialog(ContentTypeFragment.ContentType.AD, new UpgradeTask2(this), "From_NativeAd_Removal", null);
    }
}
