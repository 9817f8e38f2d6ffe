package app.editor;

import android.view.View;

import com.torletro.powerdirector.EditorActivity;

public class HelpPageClickListener implements View.OnClickListener {
    public final EditorActivity.SettingsPopup owner;

    public HelpPageClickListener(EditorActivity.SettingsPopup owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        EditorActivity.showHelpPage(owner.activity);
        // Opens the help page, then closes the settings popup that launched it.
        EditorActivity.getPopupWindow(owner).dismiss();
    }
}
