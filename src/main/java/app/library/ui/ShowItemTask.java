/*
 * Rebinds the row of a downloaded item after its media scan. It finds the item by title in the
 * outer adapter, builds a binder for the item now at that position, and wraps the row's existing
 * view, adapter and parent in a new ItemViewHolder.
 */
package app.library.ui;

import app.editor.items.LibraryUnit;

public class ShowItemTask implements Runnable 
	{
		public final MediaScanCallback presenter;

		public ShowItemTask(MediaScanCallback presenter) {
			this.presenter = presenter;
		}

		@Override
		public void run()
		{
			int position = presenter.owner.owner.outer.findPositionOf(0, presenter.owner.item.item.getTitle());
			// findPositionOf returns -1 when no item has this title, and nothing is refreshed then.
			if (position == -1)
				return;

			HolderFactory<LibraryUnit> adapter = presenter.owner.owner.outer.unitBinder;
			// The position and item are read again here, so the holder matches the adapter's
			// current contents.
			ItemBinder<LibraryUnit> binder = adapter.createHolder(position, (LibraryUnit)presenter.owner.owner.outer.getItem(position));

			// The last argument marks the row selected only when its position equals the adapter's
			// selectedPosition.
			ItemBinder.ItemViewHolder itemViewHolder = new ItemBinder.ItemViewHolder<>(
					presenter.owner.item.view,
					UnitViewHelper.getViewHolder(binder, presenter.owner.item.view),
					presenter.owner.item.adapter,
					position,
					(LibraryUnit)presenter.owner.owner.outer.getItem(position),
					presenter.owner.item.parent,
					presenter.owner.owner.outer.selectedPosition == position);

			// Without shouldUpdate the holder is built but never bound.
			if (presenter.shouldUpdate)
					presenter.owner.owner.bindItem(itemViewHolder);

		}
	}
