/*
 * Long-click listener that replays the press into the page adapter's item long-click handler. It
 * passes the holder's list, view, position and the adapter's id for that position, and returns the
 * handler's result.
 */
package app.library.ui;

import android.view.View;

public class ItemLongClickListener implements View.OnLongClickListener {
    public final UnitViewHelper.AddUnitAdapter host;
    public final ItemBinder.ItemViewHolder holder;

    public ItemLongClickListener(UnitViewHelper.AddUnitAdapter host, ItemBinder.ItemViewHolder holder) {
        this.host = host;
        this.holder = holder;
    }

    @Override
    public boolean onLongClick(View v) {
        return holder.adapter.onItemLongClick(holder.parent, holder.view, holder.position, holder.adapter.getItemId(holder.position));
    }
}
