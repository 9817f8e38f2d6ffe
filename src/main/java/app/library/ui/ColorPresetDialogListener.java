/*
 * Handles a button press in the color preset dialog. It clears the owner's dialog-enabled state,
 * then opens the upgrade-or-subscription dialog tagged "colorPreset_library". A ColorPresetTask is
 * passed along, and it applies the preset when that flow completes.
 */
package app.library.ui;

import android.content.DialogInterface;
import android.view.View;

import app.editor.BaseActivity;
import app.editor.items.ColorPresetItem;
import app.ui.dialog.ContentTypeFragment;

/**
 * Listener for color preset dialog
 */
public class ColorPresetDialogListener implements DialogInterface.OnClickListener
{
	public final LibraryAdapter3 owner;
	public final BaseActivity context;
	public final ColorPresetItem dialogInfo;
	public final View view;

	public ColorPresetDialogListener(LibraryAdapter3 owner, BaseActivity context, ColorPresetItem dialogInfo, View view)
	{
		this.owner = owner;
		this.context = context;
		this.dialogInfo = dialogInfo;
		this.view = view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// With no activity there is nowhere to show the upgrade dialog, so the press is dropped
		// and the owner's state is left as it was.
		if (context == null)
			return;

		LibraryAdapter3.setDialogEnabled(owner, false);

		context.showUpgradeOrSubscriptionDialog(ContentTypeFragment.ContentType.CONTENT, new ColorPresetTask(this), "colorPreset_library", null);
	}
}
