package app.ui.dialog;

import android.widget.RadioGroup;

public class RadioGroupCheckListener implements RadioGroup.OnCheckedChangeListener
{
    public final SortOptionPopupWindow owner;

    public RadioGroupCheckListener(SortOptionPopupWindow paramSortOptionPopupWindow)
    {
        owner = paramSortOptionPopupWindow;
    }

    /**
     * Stores the option for the checked id, then notifies the listener, which must be set.
     */
    public void onCheckedChanged(RadioGroup paramRadioGroup, int paramInt)
    {
        SortOptionPopupWindow.setSortOption(owner, SortOptionPopupWindow.idToSortKey(paramInt));
        SortOptionPopupWindow.getListener(owner).onSortChanged(SortOptionPopupWindow.describe(owner));
    }
}
