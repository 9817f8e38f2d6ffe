/*
 * Maps the checked radio id to a sort key and stores it on the popup, then notifies the popup's
 * listener with its description, which therefore already reflects the new choice.
 */
package app.ui.dialog;

import android.widget.RadioGroup;

public class RadioGroupCheckListener implements RadioGroup.OnCheckedChangeListener
{
    public final SortOptionPopupWindow owner;

    public RadioGroupCheckListener(SortOptionPopupWindow owner)
    {
        this.owner = owner;
    }

    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        SortOptionPopupWindow.setSortOption(owner, SortOptionPopupWindow.idToSortKey(checkedId));
        SortOptionPopupWindow.getListener(owner).onSortChanged(SortOptionPopupWindow.describe(owner));
    }
}
