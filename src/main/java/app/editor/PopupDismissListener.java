/*
 * Dismiss listener for the settings popup. It clears the selected state of the anchor view, so the
 * anchor is unselected whichever way the popup closes.
 */
package app.editor;

import android.view.View;
import android.widget.PopupWindow;

import com.torletro.powerdirector.EditorActivity;

public class PopupDismissListener implements PopupWindow.OnDismissListener {
    public final EditorActivity.SettingsPopup popup;
    public final View anchorView;

    public PopupDismissListener(EditorActivity.SettingsPopup popup, View anchorView) {
        this.popup = popup;
        this.anchorView = anchorView;
    }

    @Override
    public void onDismiss() {
        this.anchorView.setSelected(false);
    }
}
