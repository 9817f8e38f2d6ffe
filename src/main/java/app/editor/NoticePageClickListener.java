package app.editor;

import android.view.View;

import com.torletro.powerdirector.EditorActivity;

public class NoticePageClickListener implements View.OnClickListener {
    public final EditorActivity.SettingsPopup popup;
    public NoticePageClickListener(EditorActivity.SettingsPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View view) {
        // Opens the notices page, then closes the settings popup; the clicked view is unused.
        EditorActivity.showNoticePage(popup.activity);
        EditorActivity.getPopupWindow(popup).dismiss();
    }
}
