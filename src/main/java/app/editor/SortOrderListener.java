package app.editor;

import com.torletro.powerdirector.EditorActivity;

import app.ui.dialog.SortOptionPopupWindow;

public class SortOrderListener implements SortOptionPopupWindow.OnSortChangedListener {
    public final SortButtonClickListener holder;

    public SortOrderListener(SortButtonClickListener sortButtonClickListener) {
        this.holder = sortButtonClickListener;
    }

    @Override
    public void onSortChanged(String str) {
        // Choosing the sort that is already active does not call setSortOption.
        if (!EditorActivity.getLibrary(this.holder.activity).getCurrentTitle().equals(str)) {
            EditorActivity.getLibrary(this.holder.activity).onSearch(str);
        }
    }
}
