/*
 * Opens the sort popup for the current library tab. The popup is anchored to the top end of the
 * content view, just below the tab bar, and choices go to SortOrderListener.
 */
package app.editor;

import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.EditorActivity;

import app.ui.dialog.SortOptionPopupWindow;

public class SortButtonClickListener implements View.OnClickListener {
    public final EditorActivity activity;

    public SortButtonClickListener(EditorActivity editorActivity) {
        this.activity = editorActivity;
    }

    @Override
    public void onClick(View view) {
        int tab = EditorActivity.getLibrary(this.activity).getSelectedTabId();
        // The effect, title and transition tabs have no sort, so a click there is only logged.
        if (tab == R.id.tab_effect || tab == R.id.tab_title || tab == R.id.tab_transition) {
            Log.v("EditorActivity", "Do not support sort, ignore it !");
            return;
        }
        SortOptionPopupWindow sortOptionPopupWindow = new SortOptionPopupWindow(this.activity.getLayoutInflater(), EditorActivity.getLibrary(this.activity).getCurrentTitle(), tab, new SortOrderListener(this));
        View bottomLine = this.activity.findViewById(R.id.library_tabs_bottom_line);
        // Without the bottom line view, the offset is the tab height dimension plus 3, e.g. a tab
        // of 48 px gives 51.
        int bottom = bottomLine != null ? bottomLine.getBottom() : this.activity.getResources().getDimensionPixelSize(R.dimen.library_tab_height) + 3;
        sortOptionPopupWindow.show(this.activity.findViewById(android.R.id.content), Gravity.TOP | Gravity.END, 0, bottom);
    }
}
