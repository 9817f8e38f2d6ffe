/*
 * Check listener for the sort-direction group: it maps the checked button to a SortDirection,
 * stores it in the owning popup, then sends the popup's combined "key DIRECTION" string to that
 * popup's listener. Storing first matters, because describe builds the string from the stored
 * fields.
 */
package app.ui.dialog;

import android.widget.RadioGroup;

public class SortOrderCheckListener implements RadioGroup.OnCheckedChangeListener {
    public final SortOptionPopupWindow owner;

    public SortOrderCheckListener(SortOptionPopupWindow owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        SortOptionPopupWindow.setSortOrder(owner, SortOptionPopupWindow.idToSortOrder(checkedId));
        SortOptionPopupWindow.getListener(owner).onSortChanged(SortOptionPopupWindow.describe(owner));
    }
}
