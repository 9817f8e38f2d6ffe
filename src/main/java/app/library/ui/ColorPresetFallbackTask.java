package app.library.ui;

import app.diagnostics.AsyncCallback;

/**
 * Handed to showUpgradeOrSubscriptionDialog as its callback; both of its outcomes are no-ops.
 */
public class ColorPresetFallbackTask extends AsyncCallback
	{
		public final UpgradeDialogTask task;

		public ColorPresetFallbackTask(UpgradeDialogTask task)
		{
			this.task = task;
		}

		@Override
		public void onError(Object param) {}

		@Override
		public void onComplete(Object result) {}
	}
