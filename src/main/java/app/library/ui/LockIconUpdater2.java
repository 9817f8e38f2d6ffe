/*
 * Refreshes a library cell's lock icon from the item's availability and purchase state, then
 * invalidates the cell so it redraws.
 */
package app.library.ui;

import android.view.View;
import android.widget.ImageView;

import app.editor.items.LockableItem;

import com.torletro.powerdirector.DRA140414_02.R;

class LockIconUpdater2 implements Runnable
{
    private final AbsEffectLibrary owner;
    private final View anchor;
    private final LockableItem item;

    LockIconUpdater2(AbsEffectLibrary owner, View anchor, LockableItem item)
    {
        this.owner = owner;
        this.anchor = anchor;
        this.item = item;
    }

    @Override
    public void run()
    {
        // Without a context there is nothing to check availability or purchases against, so the
        // icon is left as it is.
        if (owner.context == null) return;
        ImageView lockIcon = (ImageView) anchor.findViewById(R.id.library_unit_lock);
        lockIcon.setVisibility(View.VISIBLE);
        if (!item.isAvailable(owner.context))
        {
            lockIcon.setImageResource(R.drawable.lock);
        }
        else
        {
            // An available item shows the unlock image, unless it has a SKU that is already
            // purchased. In that case the icon is hidden but still takes its space.
            final String sku = item.getSku();
            if (sku != null && owner.context.isPurchased(sku))
                lockIcon.setVisibility(View.INVISIBLE);
            else
                lockIcon.setImageResource(R.drawable.unlock);
        }
        anchor.invalidate();
    }
}
