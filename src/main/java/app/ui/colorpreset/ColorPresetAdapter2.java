/*
 * Keeps a single checked preset in a flexible list and can scroll it into view. The checked state
 * lives on the items; the adapter tracks the current one and refreshes the old and new rows with a
 * SELECTION payload for a partial rebind.
 */
package app.ui.colorpreset;

import android.app.Activity;

import androidx.recyclerview.widget.LinearLayoutManager;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.Payload;

import java.util.List;

public class ColorPresetAdapter2 extends FlexibleAdapter<eu.davidea.flexibleadapter.items.AbstractFlexibleItem<? extends eu.davidea.viewholders.FlexibleViewHolder>> {
    public Activity activity;
    public int scrollOffset;
    /**
     * Starts as a placeholder item so the first selection has something to uncheck.
     */
    public PresetEffectListItem selectedItem = new PresetEffectListItem(null);

    public ColorPresetAdapter2(List<eu.davidea.flexibleadapter.items.AbstractFlexibleItem<? extends eu.davidea.viewholders.FlexibleViewHolder>> list, Object listeners, Activity activity) {
        super(list, listeners);
        this.activity = activity;
    }

    public void selectItem(PresetEffectListItem preset, int position) {
        selectItemAndScroll(preset, position, true);
    }

    public void setScrollOffset(int scrollOffset) {
        this.scrollOffset = scrollOffset;
    }

    public void selectItemAndScroll(PresetEffectListItem item, int position, boolean shouldScroll) {
        selectedItem.setChecked(false);
        item.setChecked(true);
        // Must run before selectedItem is reassigned, because it locates the previously selected
        // row.
        notifyItemChanged(getGlobalPositionOf(selectedItem), Payload.SELECTION);
        notifyItemChanged(position, Payload.SELECTION);
        selectedItem = item;
        if (shouldScroll) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) getRecyclerView().getLayoutManager();
            // Places the row scrollOffset pixels from the list's start edge.
            layoutManager.scrollToPositionWithOffset(position, scrollOffset);
        }
    }
}
