/*
 * Tracks one sound clip download for a list row. Every outcome logs an analytics event, drops the
 * clip from the fragment's shared download map by source path and clears its clip info. UI changes
 * are posted to the main thread. On success the temp file is decrypted into the clip file before
 * the clip info is reloaded.
 */
package app.library.ui;

import android.util.Log;

import app.download.task.DownloadTask;
import app.editor.items.SoundClipUnit;
import app.iap.Analytics;
import app.iap.FlurryAnalytics;
import app.network.LongPair;
import app.net.fonts.ApiError;
import app.preview.crypto.AesUtil;

import com.torletro.powerdirector.App;

import java.io.File;

public class SoundClipDownloadCallback implements DownloadTask.Callback {
	/**
	 * Row whose item is the downloading SoundClipUnit.
	 */
	public final ItemBinder.ItemViewHolder task;
	public final SoundClipLibraryFragment.ClipHolder viewHolder;
	public final boolean silent;
	public final SoundClipLibraryFragment host;
	/**
	 * Last percent posted; starting at 0 means a 0% report posts nothing.
	 */
	public int lastPercent;

	public SoundClipDownloadCallback(final SoundClipLibraryFragment soundClipLibraryFragment, final ItemBinder.ItemViewHolder holder,
							  final SoundClipLibraryFragment.ClipHolder clipHolder, final boolean silent) {
		host = soundClipLibraryFragment;
		task = holder;
		viewHolder = clipHolder;
		this.silent = silent;
		lastPercent = 0;
	}

	/**
	 * BGM wins if both flags are set; an empty prefix leaves the label as just "SoundClip", e.g.
	 * "BGMSoundClip" otherwise.
	 */
	public final String getTypePrefix(final SoundClipUnit soundClipUnit) {
		if (soundClipUnit.isBgm())
			return "BGM";
		if (soundClipUnit.isDz())
			return "DZ";
		return "";
	}

	@Override public void onResult(final File file) {
		final String typePrefix = getTypePrefix((SoundClipUnit) task.item);
		Log.d(SoundClipLibraryFragment.accessTag(), typePrefix + "SoundClip downloaded: file = " + file);
		Analytics.uploadFile(file, typePrefix + "SoundClip");
		FlurryAnalytics.logDownloadEvent(typePrefix + "SoundClip", file, ((SoundClipUnit) task.item).getCategoryName(),
				"download_complete", "");
		if (SoundClipLibraryFragment.accessDownloadTasks().containsKey(((SoundClipUnit) task.item).getSourcePath()))
			SoundClipLibraryFragment.accessDownloadTasks().remove(((SoundClipUnit) task.item).getSourcePath());
		((SoundClipUnit) task.item).setClipInfo(null);
		try {
			// The temp file is deleted on both paths, so a failed decrypt leaves no partial
			// download behind.
			AesUtil.decryptFile((((SoundClipUnit) task.item).getTempFile()).getAbsolutePath(),
					(((SoundClipUnit) task.item).getClipFile()).getAbsolutePath(),
					((SoundClipUnit) task.item).getSortOrder());
			((SoundClipUnit) task.item).getTempFile().delete();
		}
		catch (final Exception exception) {
			// After a failed decrypt the clip info is not reloaded, and duration update is
			// skipped.
			exception.printStackTrace();
			((SoundClipUnit) task.item).getTempFile().delete();
			App.runOnMainThread(new DownloadProgressRunnable(this));
			return;
		}
		((SoundClipUnit) task.item).loadClipInfo();
		App.runOnMainThread(new DurationUpdateRunnable(this));
	}

	/**
	 * Failures are logged with the error's text, then a network error runnable is posted.
	 */
	@Override public void error(final ApiError apiError) {
		FlurryAnalytics.logDownloadEvent(getTypePrefix((SoundClipUnit) task.item) + "SoundClip", null,
				((SoundClipUnit) task.item).getCategoryName(), "download_failed", apiError.toString());
		if (SoundClipLibraryFragment.accessDownloadTasks().containsKey(((SoundClipUnit) task.item).getSourcePath()))
			SoundClipLibraryFragment.accessDownloadTasks().remove(((SoundClipUnit) task.item).getSourcePath());
		((SoundClipUnit) task.item).setClipInfo(null);
		App.runOnMainThread(new NetworkErrorRunnable(this));
	}

	@Override public void onCancel(final Void aVoid) {
		FlurryAnalytics.logDownloadEvent(getTypePrefix((SoundClipUnit) task.item) + "SoundClip", null,
				((SoundClipUnit) task.item).getCategoryName(), "cancel_download", "");
		if (SoundClipLibraryFragment.accessDownloadTasks().containsKey(((SoundClipUnit) task.item).getSourcePath()))
			SoundClipLibraryFragment.accessDownloadTasks().remove(((SoundClipUnit) task.item).getSourcePath());
		((SoundClipUnit) task.item).setClipInfo(null);
		App.runOnMainThread(new ProgressResetTask(this));
	}

	@Override public void onProgress(final LongPair longPair) {
		// Long arithmetic before dividing; e.g. 512 of 2048 bytes gives 51200 / 2048 = 25.
		final int percent = (int) (100L * longPair.getFirst() / longPair.getSecond());
		// Only update the row that still shows this clip, and only when the percentage changed
		if (viewHolder.captionView != null && ((SoundClipUnit) task.item).getFileBase() != null
				&& viewHolder.captionView.getText().equals(((SoundClipUnit) task.item).getFileBase())
				&& lastPercent != percent) {
            lastPercent = percent;
            App.runOnMainThread(new ProgressUpdateTask4(this, percent));
        }
	}
}
