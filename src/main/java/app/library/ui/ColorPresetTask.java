/*
 * Completion callback for the upgrade flow started by ColorPresetDialogListener. It applies the
 * listener's preset to its view and ignores errors.
 */
package app.library.ui;

import app.diagnostics.AsyncCallback;

public class ColorPresetTask extends AsyncCallback<Void, Void>
	{
		public final ColorPresetDialogListener listener;

		public ColorPresetTask(ColorPresetDialogListener listener)
		{
			this.listener = listener;
		}

		@Override
		public void onError(Void param) {}

		@Override
		public void onComplete(Void result)
		{
			LibraryAdapter3.applyColorPreset(listener.owner, listener.dialogInfo, listener.view);
		}
	}
