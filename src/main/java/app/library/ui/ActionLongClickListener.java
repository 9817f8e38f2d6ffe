/*
 * Click listener for a music row that passes the row's holder to the music adapter's
 * resetSelection.
 */
package app.library.ui;

import android.view.View;

public class ActionLongClickListener implements View.OnClickListener
	{
		public final ItemBinder.ItemViewHolder holder;
		public final LibraryListAdapter.MusicAdapter actions;

		public ActionLongClickListener(LibraryListAdapter.MusicAdapter actions, ItemBinder.ItemViewHolder holder) {
			this.actions = actions;
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			actions.resetSelection(holder);
		}
	}
