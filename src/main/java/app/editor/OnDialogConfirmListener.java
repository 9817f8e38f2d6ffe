/*
 * Click listener in the settings popup that opens the about page and then dismisses the popup
 * window that holds the button.
 */
package app.editor;

import android.view.View;

import com.torletro.powerdirector.EditorActivity;

public class OnDialogConfirmListener implements View.OnClickListener {
    public final EditorActivity.SettingsPopup owner;

    public OnDialogConfirmListener(EditorActivity.SettingsPopup owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.activity.openAboutPage();
        EditorActivity.getPopupWindow(owner).dismiss();
    }
}
