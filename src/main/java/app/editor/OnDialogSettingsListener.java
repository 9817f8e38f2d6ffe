/*
 * Click listener in the settings popup that opens the setting page and then dismisses the popup
 * window that holds the button.
 */
package app.editor;

import android.view.View;

import com.torletro.powerdirector.EditorActivity;

public class OnDialogSettingsListener implements View.OnClickListener {
    public final EditorActivity.SettingsPopup owner;

    public OnDialogSettingsListener(EditorActivity.SettingsPopup owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        EditorActivity.showSettingPage(owner.activity);
        EditorActivity.getPopupWindow(owner).dismiss();
    }
}
