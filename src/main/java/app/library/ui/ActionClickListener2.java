package app.library.ui;

import android.view.View;

public class ActionClickListener2 implements View.OnClickListener
	{
		public final ItemBinder.ItemViewHolder holder;
		public final LibraryListAdapter.MusicAdapter actions;

		public ActionClickListener2(LibraryListAdapter.MusicAdapter actions, ItemBinder.ItemViewHolder holder) {
			this.actions = actions;
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			// Always passes false, so a click can only deselect, never select.
			actions.setSelectionState(holder, false);
		}
	}
