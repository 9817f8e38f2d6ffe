/*
 * Ignores the success flag and key, and posts a NotifyChangeTask to the main thread after every
 * sync result.
 */
package app.library.ui;

import com.torletro.powerdirector.App;

public class SyncCallback implements CloudStickerLibrary.ResultCallback2
	{
		public final CloudStickerLibrary sync;

		public SyncCallback(CloudStickerLibrary sync)
		{
			this.sync = sync;
		}

		@Override
		public void onResult(boolean success, String key)
		{
			App.runOnMainThread(new NotifyChangeTask(this));
		}
	}
