/*
 * Handles the outcome of the project move started by ConfirmOpenClickListener. On success it runs
 * that listener's follow-up action; on failure it shows a short toast naming the project's file.
 * Both paths close the confirm dialog.
 */
package app.project.ui;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

public class OpenProjectListener implements ProjectManager.ProjectInfoCallback {

    public final ConfirmOpenClickListener parent;

    public OpenProjectListener(ConfirmOpenClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess(ClipInfo result) {
        parent.runnable.run();
        parent.dialog.dismissAllowingStateLoss();
    }

    @Override
    public void onError() {
        final String message = App.getFormattedString(R.string.open_project_failed,
                parent.project.getFilename());
        App.showShortToast(message);
        parent.dialog.dismissAllowingStateLoss();
    }
}
