package app.editor;

import android.view.View;

import com.torletro.powerdirector.EditorActivity;

public class OnDialogAudioMixListener implements View.OnClickListener {
    public final EditorActivity.SettingsPopup owner;

    public OnDialogAudioMixListener(EditorActivity.SettingsPopup owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        EditorActivity.showHelpPage(owner.activity);
        // Opens the help page, then closes the settings popup that launched it.
        EditorActivity.getPopupWindow(owner).dismiss();
    }
}
