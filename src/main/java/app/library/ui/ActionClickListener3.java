/*
 * Handles a tap on a library cell's play button. For a ResourceItem it first reports the item's
 * name to the item's own listener. It then passes the holder to the adapter's secondary action,
 * which reports the item as chosen to the list adapter.
 */
package app.library.ui;

import android.view.View;

import app.editor.items.LibraryUnit;
import app.editor.items.ResourceItem;
import app.iap.ItemUtils;

class ActionClickListener3 implements View.OnClickListener
{
    private final UnitViewHelper.AddUnitAdapter adapter;
    private final ItemBinder.ItemViewHolder holder;

    ActionClickListener3(UnitViewHelper.AddUnitAdapter adapter, ItemBinder.ItemViewHolder holder)
    {
        this.adapter = adapter;
        this.holder = holder;
    }

    /**
     * Does nothing when ItemUtils.asItem gives no listener for the item.
     */
    private static void runAction(LibraryUnit item, Object[] data)
    {
        ItemUtils.ItemListener visitor = ItemUtils.asItem(item);
        if (visitor != null)
            visitor.onItemsAdded(data);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onClick(View v)
    {
        if (holder.item instanceof ResourceItem)
        {
            runAction(holder.item, new Object[] { ((ResourceItem) holder.item).itemName } );
        }
        adapter.onSecondaryAction((ItemBinder.ItemViewHolder<LibraryUnit>) holder);
    }
}
