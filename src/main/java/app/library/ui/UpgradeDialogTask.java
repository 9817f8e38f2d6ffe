/*
 * Shows the upgrade prompt for a color preset, picking one of two dialogs from remote config. If
 * isPurchaseNowVisible_UpgradeDialog is exactly "false", the owner's activity opens the
 * upgrade-or-subscription dialog, whose callback does nothing on either outcome. Any other value
 * builds the owner's options dialog with the stored listeners and shows it.
 */
package app.library.ui;

import android.content.DialogInterface;

import app.config.RemoteConfigHelper;
import app.editor.BaseActivity;
import app.editor.items.ColorPresetItem;
import app.ui.dialog.BaseOptionsDialog;
import app.ui.dialog.ContentTypeFragment;

public class UpgradeDialogTask implements Runnable
	{
		public final LibraryAdapter3 owner;
		public final DialogInterface.OnClickListener negativeListener;
		public final BaseActivity context;
		public final DialogInterface.OnClickListener positiveListener;
		public final ColorPresetItem dialogInfo;

		@SuppressWarnings("WeakerAccess")
		public UpgradeDialogTask(LibraryAdapter3 owner, BaseActivity context, ColorPresetItem dialogInfo, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
			this.owner = owner;
			this.context = context;
			this.dialogInfo = dialogInfo;
			this.positiveListener = positiveListener;
			this.negativeListener = negativeListener;
		}

		@Override
		public void run()
		{
			// Calling equals on the literal means a null config value also takes the
			// options-dialog branch.
			if ("false".equals(RemoteConfigHelper.getString("isPurchaseNowVisible_UpgradeDialog")))
			{
				// This branch uses the owner's context rather than the context field, and it never
				// uses the two listeners.
				owner.context.showUpgradeOrSubscriptionDialog(ContentTypeFragment.ContentType.CONTENT, new ColorPresetFallbackTask(this), "colorPreset_library", null);
			}
			else
			{
				BaseOptionsDialog dialog = owner.buildOptionsDialog(context, dialogInfo, null, negativeListener, positiveListener);
				// The dialog is shown through the fragment manager of the context field, with no
				// tag.
				dialog.show(context.getFragmentManager(), null);
			}
		}
	}
