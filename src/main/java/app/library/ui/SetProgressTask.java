/*
 * Main-thread task that sets a cloud sticker item's progress bar to the given value. It does
 * nothing while the item has no bound view holder.
 */
package app.library.ui;

public class SetProgressTask implements Runnable {
	public final CloudStickerDownloadListener owner;
	public final int progress;

	public SetProgressTask(final CloudStickerDownloadListener cloudStickerDownloadListener, final int progress) {
		owner = cloudStickerDownloadListener;
		this.progress = progress;
	}

	@Override public void run() {
		final LibraryAdapter4.ItemViewHolder holder = owner.item.viewHolder;
		if (holder != null)
			holder.progressBar.setProgress(progress);
	}
}
