/*
 * Receives ProjectImportTask events and shows them on the home screen. Progress goes straight to
 * the dialog. Success saves the imported project info and then, on the UI thread, closes the
 * dialog, shows a toast and reloads the project list. An error closes the dialog and shows either
 * an out-of-space message or a generic failure message.
 */
package app.project.ui;

import app.cloud.drive.upload.ProjectImportTask;
import app.ui.dialog.AdProgressDialog;
import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.project.ProjectActivity;

/** Drive project import on the home screen: progress in the dialog, the project listed at the end. */
public class DownloadProgressCallback implements ProjectImportTask.ImportListener {
    public final ProjectActivity activity;
    public final AdProgressDialog dialog;

    public DownloadProgressCallback(ProjectActivity activity, AdProgressDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(ClipInfo clipInfo) {
        // Runs on the calling thread before the UI work is posted, so the save comes before the
        // list reload.
        ProjectManager.getInstance().saveProjectInfo(clipInfo);
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Closes the dialog even if the activity has already saved its instance state.
                dialog.dismissAllowingStateLoss();
                App.showShortToast(R.string.download_finish);
                activity.startProjectLoadingThreads();
            }
        });
    }

    @Override
    public void onProgress(int progress) {
        // Called without a thread switch, unlike the other two callbacks.
        this.dialog.setProgress(progress);
    }

    @Override
    public void onError(Exception e, ProjectImportTask.ImportError errorType) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.dismissAllowingStateLoss();
                // Only OUT_OF_SPACE gets its own message; every other error type shows the generic
                // download failure.
                App.showShortToast(errorType == ProjectImportTask.ImportError.OUT_OF_SPACE
                        ? R.string.project_space_not_enough : R.string.download_fail);
            }
        });
    }
}
