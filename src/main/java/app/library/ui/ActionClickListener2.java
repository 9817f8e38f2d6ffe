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
			// The music row's download button: starts the item's download (false: not forced).
			actions.setSelectionState(holder, false);
		}
	}
