/*
 * Runs when the media scan of a downloaded file completes. It reloads that DriveItem in the outer
 * adapter, then posts a ShowItemTask to the main thread, which rebinds the row when shouldUpdate
 * is set.
 */
package app.library.ui;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.torletro.powerdirector.App;

import app.editor.items.DriveItem;

public class MediaScanCallback implements MediaScannerConnection.OnScanCompletedListener
{
	public final DownloadListener owner;
	public final boolean shouldUpdate;

	public MediaScanCallback(DownloadListener owner, boolean shouldUpdate)
	{
		this.owner = owner;
		this.shouldUpdate = shouldUpdate;
	}

	@Override
	public void onScanCompleted(String path, Uri uri)
	{
		owner.owner.outer.reloadUnit((DriveItem)owner.item.item);
		App.runOnMainThread(new ShowItemTask(this));
	}
}
