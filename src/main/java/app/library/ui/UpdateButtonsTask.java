package app.library.ui;

import android.view.View;

public class UpdateButtonsTask implements Runnable {
	public final CloudStickerDownloadListener owner;

	public UpdateButtonsTask(final CloudStickerDownloadListener cloudStickerDownloadListener) {
		owner = cloudStickerDownloadListener;
	}

	@Override public void run() {
		final UnitViewHelper.AddUnitAdapter.AddUnitHolder holder = owner.sticker.viewHolder;
		// Without a bound holder there is no row to update.
		if (holder != null) {
			// Selected stickers show only the done mark. Otherwise all four indicators are hidden.
			if (owner.sticker.itemHolder != null && owner.sticker.itemHolder.selected) {
				owner.sticker.viewHolder.badgeView.setVisibility(View.INVISIBLE);
				owner.sticker.viewHolder.errorView.setVisibility(View.INVISIBLE);
				owner.sticker.viewHolder.doneView.setVisibility(View.VISIBLE);
				owner.sticker.viewHolder.progressBar.setVisibility(View.INVISIBLE);
			} else {
				owner.sticker.viewHolder.badgeView.setVisibility(View.INVISIBLE);
				owner.sticker.viewHolder.errorView.setVisibility(View.INVISIBLE);
				owner.sticker.viewHolder.doneView.setVisibility(View.INVISIBLE);
				owner.sticker.viewHolder.progressBar.setVisibility(View.INVISIBLE);
			}
		}
	}
}
