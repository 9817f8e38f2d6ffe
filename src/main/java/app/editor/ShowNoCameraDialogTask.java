/*
 * Shows a confirm dialog, titled with the app name, that says no camera is available. Only the
 * first button is set, and it is wired to DialogCloseListener.
 */
package app.editor;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.EditorActivity;

import app.ui.dialog.ConfirmDialog;

public class ShowNoCameraDialogTask implements Runnable {
    public final EditorActivity activity;

    public ShowNoCameraDialogTask(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(App.getStringRes(R.string.app_name));
        dialog.setContent(App.getStringRes(R.string.no_available_camera));
        dialog.setButtons(new DialogCloseListener(this, dialog), null, null, null);

        // The activity's toString value is used as the fragment tag.
        dialog.show(activity.getFragmentManager(), activity.toString());
    }
}
