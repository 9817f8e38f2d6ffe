/*
 * Handles a tap on a cell's thumbnail. For a ResourceItem it first reports the item's name to the
 * item's own listener. It then asks the ClickableUnitAdapter to perform the click, which passes
 * parent, view, position and id to the list adapter's onItemClick.
 */
package app.library.ui;

import android.view.View;

import app.editor.items.LibraryUnit;
import app.editor.items.ResourceItem;
import app.iap.ItemUtils;

class ItemClickListener implements View.OnClickListener
{
    private final UnitViewHelper.ClickableUnitAdapter owner;
    private final ItemBinder.ItemViewHolder holder;

    ItemClickListener(UnitViewHelper.ClickableUnitAdapter owner, ItemBinder.ItemViewHolder holder)
    {
        this.owner = owner;
        this.holder = holder;
    }

    /**
     * Skips the notification when ItemUtils.asItem gives no listener.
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
        owner.performClick((ItemBinder.ItemViewHolder<LibraryUnit>) holder);
    }
}
