/*
 * Routes a sync result. If a wide key is stored and the cloud-sticker-new setting is on, the
 * result goes straight to the wrapped callback. Otherwise ensureWideReady is started, and it
 * receives that callback in place of this result.
 */
package app.library.ui;

import app.diagnostics.StringUtils;
import app.editor.BaseActivity;
import app.util.SettingsStore;

public class SyncCheckCallback implements CloudStickerLibrary.ResultCallback2
	{
		public final BaseActivity context;
		public final CloudStickerLibrary sync;
		public final CloudStickerLibrary.ResultCallback2 callback;

		@SuppressWarnings("WeakerAccess")
		public SyncCheckCallback(CloudStickerLibrary sync, BaseActivity context, CloudStickerLibrary.ResultCallback2 callback)
		{
			this.sync = sync;
			this.context = context;
			this.callback = callback;
		}

		@Override
		public void onResult(boolean success, String wideKey)
		{
			String mixedKey = CloudStickerLibrary.getWideKey();
			// Both conditions must hold; an empty wide key alone sends the flow to
			// ensureWideReady.
			if (!StringUtils.isEmpty((CharSequence) mixedKey) && SettingsStore.getCloudStickerNew(context))
				callback.onResult(success, wideKey);
			else
				CloudStickerLibrary.ensureWideReady(context, callback);
		}
	}
