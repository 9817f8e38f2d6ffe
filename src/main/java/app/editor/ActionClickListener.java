/*
 * Settings popup click handler: it opens the edit feedback screen through the popup's activity,
 * then dismisses the popup window.
 */
package app.editor;

import android.view.View;

import com.torletro.powerdirector.EditorActivity;

public class ActionClickListener implements View.OnClickListener {
    public final EditorActivity.SettingsPopup popup;

    public ActionClickListener(EditorActivity.SettingsPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View view) {
        popup.activity.openEditFeedback();
        EditorActivity.getPopupWindow(popup).dismiss();
    }
}
