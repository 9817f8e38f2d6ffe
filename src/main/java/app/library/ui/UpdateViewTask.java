package app.library.ui;

import android.view.View;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

public class UpdateViewTask implements Runnable {
	public final CloudStickerDownloadListener owner;

	public UpdateViewTask(final CloudStickerDownloadListener cloudStickerDownloadListener) {
		owner = cloudStickerDownloadListener;
	}

	/**
	 * The frame background is restored before any indicator is chosen.
	 */
	@Override public void run() {
		final LibraryAdapter4.ItemViewHolder holder = owner.sticker.viewHolder;
		// The holder is null while no row shows this sticker, and then nothing is updated.
		if (holder != null) {
			holder.frameView.setBackground(App.getAppResources()
					.getDrawable(R.drawable.icon_library_item_frame));
			// Selected stickers show the badge and check. Every other case hides all indicators,
			// including error and progress.
			if (owner.sticker.itemHolder != null && owner.sticker.itemHolder.selected) {
				owner.sticker.viewHolder.badgeView.setVisibility(View.VISIBLE);
				owner.sticker.viewHolder.checkView.setVisibility(View.VISIBLE);
				owner.sticker.viewHolder.errorView.setVisibility(View.INVISIBLE);
				owner.sticker.viewHolder.doneView.setVisibility(View.INVISIBLE);
				owner.sticker.viewHolder.progressBar.setVisibility(View.INVISIBLE);
			}
			else {
				owner.sticker.viewHolder.badgeView.setVisibility(View.INVISIBLE);
				owner.sticker.viewHolder.checkView.setVisibility(View.INVISIBLE);
				owner.sticker.viewHolder.errorView.setVisibility(View.INVISIBLE);
				owner.sticker.viewHolder.doneView.setVisibility(View.INVISIBLE);
				owner.sticker.viewHolder.progressBar.setVisibility(View.INVISIBLE);
			}
		}
	}
}
