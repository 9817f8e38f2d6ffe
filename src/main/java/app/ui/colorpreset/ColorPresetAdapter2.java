package app.ui.colorpreset;

import android.app.Activity;

import androidx.recyclerview.widget.LinearLayoutManager;

import e.a.b.j_2;
import e.a.b.k_2;

import java.util.List;

public class ColorPresetAdapter2 extends j_2<e.a.b.c.b_2<? extends e.a.c.d_2>> {
    public Activity activity;
    public int scrollOffset;
    /**
     * Placeholder with a null preset, so the first selection has an entry to uncheck without a
     * null check.
     */
    public ColorPresetEntry selectedItem = new ColorPresetEntry(null);

    public ColorPresetAdapter2(List<e.a.b.c.b_2<? extends e.a.c.d_2>> list, Object o, Activity activity) {
        super(list, o);
        this.activity = activity;
    }

    public void selectItem(ColorPresetEntry preset, int position) {
        selectItemAndScroll(preset, position, true);
    }

    public void setScrollOffset(int scrollOffset) {
        this.scrollOffset = scrollOffset;
    }

    /**
     * The old entry must still be in selectedItem when its refresh is posted, so the assignment
     * comes after both notifications.
     */
    public void selectItemAndScroll(ColorPresetEntry item, int position, boolean shouldScroll) {
        selectedItem.setChecked(false);
        item.setChecked(true);
        notifyItemChanged(f(selectedItem), k_2.SELECTION);
        notifyItemChanged(position, k_2.SELECTION);
        selectedItem = item;
        if (shouldScroll) {
            // The cast throws ClassCastException unless the list uses a LinearLayoutManager.
            // scrollOffset is the pixel offset from the start edge.
            LinearLayoutManager layoutManager = (LinearLayoutManager) e().getLayoutManager();
            layoutManager.scrollToPositionWithOffset(position, scrollOffset);
        }
    }
}
