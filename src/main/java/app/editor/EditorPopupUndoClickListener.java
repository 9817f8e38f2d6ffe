/*
 * Settings-popup item handler that opens the editor's audio mixing dialog and then dismisses the
 * popup. The dialog is requested before the popup closes.
 */
package app.editor;

import android.view.View;
import android.widget.PopupWindow;

import com.torletro.powerdirector.EditorActivity;

public class EditorPopupUndoClickListener implements View.OnClickListener {
    public final EditorActivity.SettingsPopup popup;

    public EditorPopupUndoClickListener(EditorActivity.SettingsPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        popup.editor.showAudioMixingDialog();
        PopupWindow popupWindow = EditorActivity.getPopupWindow(popup);
        popupWindow.dismiss();
    }
}
