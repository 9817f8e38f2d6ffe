/*
 * Handles a tap on the ad removal control. Rapid repeat taps are ignored; otherwise it reports a
 * "click" action and opens the upgrade or subscription dialog for ad content, with an UpgradeTask
 * receiving the outcome.
 */
package ad.projectlist;

import android.view.View;

import app.ui.dialog.ContentTypeFragment;
import app.iap.TextFitUtil;

public class NativeAdRemovalListener implements View.OnClickListener
{
	public final EmptyProjectAdPanel manager;

	public NativeAdRemovalListener( EmptyProjectAdPanel panel )
	{
		manager = panel;
	}

	@Override
	public void onClick(View v)
	{
		// Prevent fast click
		if( TextFitUtil.isRapidClick() )
		{
			return;
		}
		// Without a host activity, the tap is dropped with no report.
		if( EmptyProjectAdPanel.getHost(manager) != null )
		{
			EmptyProjectAdPanel.callReportAction(manager, "click");
			EmptyProjectAdPanel.getHost(manager).showUpgradeOrSubscriptionDialog(ContentTypeFragment.ContentType.AD, new UpgradeTask(this), "From_NativeAd_Removal", null);
		}
	}
}
