/*
 * Callback passed by NativeAdRemovalListener along with the upgrade dialog. On completion it
 * dispatches ACTION_UPGRADE_TO_FULL at once and reports a "complete" action through the panel;
 * errors are ignored.
 */
package ad.projectlist;

import app.editor.EventBus;
import app.diagnostics.AsyncCallback;

public class UpgradeTask extends AsyncCallback<Void, Void>
{
	public final NativeAdRemovalListener owner;

	public UpgradeTask( NativeAdRemovalListener listener )
	{
		owner = listener;
	}

	@Override
	public void onError( Void aVoid )
	{
		// Do nothing
	}

	@Override
	public void onComplete( Void aVoid )
	{
		EventBus.dispatchNow( EventBus.EventType.ACTION_UPGRADE_TO_FULL );
		EmptyProjectAdPanel.callReportAction( owner.manager, "complete" );
	}
}
