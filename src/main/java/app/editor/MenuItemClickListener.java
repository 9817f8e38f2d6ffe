/*
 * Settings popup click handler: it asks the popup's activity to start the rate-app flow, then
 * dismisses the popup window; the clicked view is unused.
 */
package app.editor;

import android.view.View;

import com.torletro.powerdirector.EditorActivity;

public class MenuItemClickListener implements View.OnClickListener {
    public final EditorActivity.SettingsPopup popup;

    public MenuItemClickListener(EditorActivity.SettingsPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View view) {
        popup.activity.rateApp();
        EditorActivity.getPopupWindow(popup).dismiss();
    }
}
