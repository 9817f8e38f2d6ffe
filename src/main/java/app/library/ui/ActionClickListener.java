/*
 * Click listener that, when its view is tapped, passes the item holder it was built with to the
 * photo adapter's resetSelection.
 */
package app.library.ui;

import android.view.View;

public class ActionClickListener implements View.OnClickListener {
    public final LibraryListAdapter.PhotoAdapter listener;
    public final ItemBinder.ItemViewHolder item;

    public ActionClickListener(LibraryListAdapter.PhotoAdapter listener, ItemBinder.ItemViewHolder item) {
        this.listener = listener;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        listener.resetSelection(item);
    }
}
