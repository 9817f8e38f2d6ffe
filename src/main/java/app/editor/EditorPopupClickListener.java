/*
 * Settings-popup item handler that asks the editor to open the product website and then dismisses
 * the popup window it belongs to.
 */
package app.editor;

import android.view.View;

import com.torletro.powerdirector.EditorActivity;

public class EditorPopupClickListener implements View.OnClickListener {
    public final EditorActivity.SettingsPopup popup;

    public EditorPopupClickListener(EditorActivity.SettingsPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        popup.editor.openProductWebsite();
        EditorActivity.getPopupWindow(popup).dismiss();
    }
}
