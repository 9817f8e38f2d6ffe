package app.editor;

import android.view.View;
import android.widget.PopupWindow;

import com.torletro.powerdirector.EditorActivity;

public class EditorPopupResetClickListener implements View.OnClickListener {

    public final EditorActivity.SettingsPopup popup;

    public EditorPopupResetClickListener(EditorActivity.SettingsPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        EditorActivity.ResultTask callback = EditorActivity.getLoadCallback(popup.editor);
        // The listener is cleared before running, so the reset reports to no listener. The popup is
        // dismissed after run() returns.
        callback.setListener(null);
        callback.run();
        PopupWindow popupWindow = EditorActivity.getPopupWindow(popup);
        popupWindow.dismiss();
    }
}
