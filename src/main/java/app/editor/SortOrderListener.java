/*
 * Applies a sort choice from the popup by running the library search with it. If the choice equals
 * the current title, nothing is reloaded.
 */
package app.editor;

import com.torletro.powerdirector.EditorActivity;

import app.ui.dialog.SortOptionPopupWindow;

public class SortOrderListener implements SortOptionPopupWindow.OnSortChangedListener {
    public final SortButtonClickListener holder;

    public SortOrderListener(SortButtonClickListener holder) {
        this.holder = holder;
    }

    @Override
    public void onSortChanged(String sortString) {
        if (!EditorActivity.getLibrary(this.holder.activity).getCurrentTitle().equals(sortString)) {
            EditorActivity.getLibrary(this.holder.activity).onSearch(sortString);
        }
    }
}
