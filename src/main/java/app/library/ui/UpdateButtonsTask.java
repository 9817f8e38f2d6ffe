/*
 * Main-thread refresh of a cloud sticker item's controls. Mask, cancel and progress bar are always
 * hidden. The download button shows only when the item is selected; with no bound view holder
 * nothing changes.
 */
package app.library.ui;

import android.view.View;

public class UpdateButtonsTask implements Runnable {
	public final CloudStickerDownloadListener owner;

	public UpdateButtonsTask(final CloudStickerDownloadListener cloudStickerDownloadListener) {
		owner = cloudStickerDownloadListener;
	}

	@Override public void run() {
		final LibraryAdapter4.ItemViewHolder holder = owner.item.viewHolder;
		if (holder != null) {
			if (owner.item.itemHolder != null && owner.item.itemHolder.selected) {
				owner.item.viewHolder.mask.setVisibility(View.INVISIBLE);
				owner.item.viewHolder.cancel.setVisibility(View.INVISIBLE);
				owner.item.viewHolder.download.setVisibility(View.VISIBLE);
				owner.item.viewHolder.progressBar.setVisibility(View.INVISIBLE);
			} else {
				owner.item.viewHolder.mask.setVisibility(View.INVISIBLE);
				owner.item.viewHolder.cancel.setVisibility(View.INVISIBLE);
				owner.item.viewHolder.download.setVisibility(View.INVISIBLE);
				owner.item.viewHolder.progressBar.setVisibility(View.INVISIBLE);
			}
		}
	}
}
