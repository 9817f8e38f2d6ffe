/*
 * Ties one drive file download to one library row. The row's view carries the md5 of the file it
 * shows under library_unit_cloudFileMd5, and progress and success events are acted on only when
 * their md5 matches that tag, so a reused row ignores events for another file. Progress and errors
 * are posted to the main thread. On success the tag is cleared, any thumbnail task for the file is
 * removed, a toast is shown and the saved file is sent to the media scanner.
 */
package app.library.ui;

import android.media.MediaScannerConnection;

import app.cloud.drive.upload.DriveFileDownloader;
import app.cloud.drive.upload.DriveManager;
import app.editor.items.DriveItem;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

import java.io.File;

/**
 * Downloading callback for the file-downloader to update UI.
 */
public class DownloadCallback implements DriveFileDownloader.DownloadCallback
{
	public final ItemBinder.ItemViewHolder holder;
	public final LibraryListAdapter.PhotoViewHolder itemView;
	public final LibraryListAdapter.PhotoAdapter owner;

	public DownloadCallback(LibraryListAdapter.PhotoAdapter photoAdapter, ItemBinder.ItemViewHolder holder, LibraryListAdapter.PhotoViewHolder itemView)
	{
		this.owner = photoAdapter;
		this.holder = holder;
		this.itemView = itemView;
	}

	@Override
	public void onProgress(final int progress, String md5)
	{
		// Progress is also skipped when the bar already shows that value, so repeated values post
		// no main-thread task.
		if (!(holder.view.getTag(R.id.library_unit_cloudFileMd5) instanceof String) ||
				!((String) holder.view.getTag(R.id.library_unit_cloudFileMd5)).equals(md5) ||
				itemView.progressBar.getProgress() == progress)
			return;

		App.runOnMainThread(new ProgressUpdateTask(this, progress));
	}

	@Override
	public void onSuccess(String md5, boolean cached)
	{
		if (!(holder.view.getTag(R.id.library_unit_cloudFileMd5) instanceof String) ||
				!((String) holder.view.getTag(R.id.library_unit_cloudFileMd5)).equals(md5))
			return;

		// Clearing the tag makes any later event for this md5 on this row fail the check above.
		holder.view.setTag(R.id.library_unit_cloudFileMd5, null);

		if (DriveManager.getInstance().findThumbnailTask(((DriveItem) holder.item).getDriveFile()) != null)
			DriveManager.getInstance().removeTask(((DriveItem) holder.item).getDriveFile());

		App.showShortToast(holder.item.getTitle() + " " + App.getAppResources().getString(R.string.download_finish));

		// A null cache directory makes the owner's host report account status, and the media scan
		// is skipped.
		File destFolder = owner.host.getCacheDirectory();
		if (destFolder == null) {
			owner.host.reportAccountStatus();
			return;
		}

		// The scanned path is the cache directory joined with the item title, so folder /x and
		// title a.mp4 give /x/a.mp4.
		MediaScannerConnection.scanFile(App.getAppContext(),
				new String[]{destFolder.getAbsolutePath() + File.separator + holder.item.getTitle()},
				null, new MediaScanListener(this));
	}

	@Override
	public void onError(Exception e, String md5)
	{
		// Unlike progress and success, errors are not filtered by md5 here; the md5 is passed on
		// to the posted task.
		App.runOnMainThread(new DownloadErrorTask(this, md5, e));
	}
}
