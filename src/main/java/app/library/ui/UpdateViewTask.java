/*
 * Main-thread refresh of a cloud sticker item's row. It resets the frame background, then shows
 * the mask and selected icon only when the item is selected. Cancel, download and progress bar are
 * hidden in both cases. Nothing changes when the item has no bound view holder.
 */
package app.library.ui;

import android.view.View;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

public class UpdateViewTask implements Runnable {
	public final CloudStickerDownloadListener owner;

	public UpdateViewTask(final CloudStickerDownloadListener cloudStickerDownloadListener) {
		owner = cloudStickerDownloadListener;
	}

	@Override public void run() {
		final LibraryAdapter4.ItemViewHolder holder = owner.item.viewHolder;
		if (holder != null) {
			holder.frame.setBackground(App.getAppResources()
					.getDrawable(R.drawable.icon_library_item_frame));
			// A missing item holder is treated the same as not selected.
			if (owner.item.itemHolder != null && owner.item.itemHolder.selected) {
				owner.item.viewHolder.mask.setVisibility(View.VISIBLE);
				owner.item.viewHolder.selectedIcon.setVisibility(View.VISIBLE);
				owner.item.viewHolder.cancel.setVisibility(View.INVISIBLE);
				owner.item.viewHolder.download.setVisibility(View.INVISIBLE);
				owner.item.viewHolder.progressBar.setVisibility(View.INVISIBLE);
			}
			else {
				owner.item.viewHolder.mask.setVisibility(View.INVISIBLE);
				owner.item.viewHolder.selectedIcon.setVisibility(View.INVISIBLE);
				owner.item.viewHolder.cancel.setVisibility(View.INVISIBLE);
				owner.item.viewHolder.download.setVisibility(View.INVISIBLE);
				owner.item.viewHolder.progressBar.setVisibility(View.INVISIBLE);
			}
		}
	}
}
