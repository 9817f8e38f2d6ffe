/*
 * Click listener that forwards a click on a row's view to the add-unit adapter's primary action
 * for that holder.
 */
package app.library.ui;

import android.view.View;

public class HolderClickListener implements View.OnClickListener {
    public final UnitViewHelper.AddUnitAdapter host;
    public final ItemBinder.ItemViewHolder holder;

    public HolderClickListener(UnitViewHelper.AddUnitAdapter host, ItemBinder.ItemViewHolder holder) {
        this.host = host;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        host.onPrimaryAction(holder);
    }
}
