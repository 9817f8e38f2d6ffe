/*
 * Runs when a dialog is dismissed. It clears the owner's stored dialog, then shows a rewarded-ad
 * dialog with the stored title, message and three runnables, but only while the owner's visible
 * flag is set.
 */
package app.library.ui;

import android.content.DialogInterface;

import app.editor.BaseActivity;

public class DialogDismissListener implements DialogInterface.OnDismissListener
	{
		public final LibraryAdapter3 owner;
		public final BaseActivity context;
		public final String title;
		public final String message;
		public final Runnable onConfirm;
		public final Runnable onCancel;
		public final Runnable onDismissed;

		public DialogDismissListener(LibraryAdapter3 owner, BaseActivity context, String title, String message, Runnable onConfirm, Runnable onCancel, Runnable onDismissed)
		{
			this.owner = owner;
			this.context = context;
			this.title = title;
			this.message = message;
			this.onConfirm = onConfirm;
			this.onCancel = onCancel;
			this.onDismissed = onDismissed;
		}

		@Override
		public void onDismiss(DialogInterface dialog)
		{
			// The stored dialog is cleared first, so it is reset even when no rewarded-ad dialog
			// follows.
			LibraryAdapter3.setDialog(owner, null);

			if (LibraryAdapter3.isVisibleFlag(owner))
				context.showRewardedAdDialog(title, message, onConfirm, onCancel, onDismissed);
		}
	}
