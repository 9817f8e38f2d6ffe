package app.feedback.post;

import android.content.DialogInterface;

/**
 * Runs the task's dismiss action, if it has one, when the progress dialog goes away.
 */
public class ProgressDismissListener implements DialogInterface.OnDismissListener {
    public ProgressDismissListener(ShowProgressTask progressTask) {
        this.progressTask = progressTask;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (progressTask.dismissAction != null)
            progressTask.dismissAction.run();
    }

    public final ShowProgressTask progressTask;
}
