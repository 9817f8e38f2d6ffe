package app.editor;

/**
 * Runs on the main thread once account access has been granted.
 */
public class AuthRetryRunnable implements Runnable {
    public final GoogleAccountRunnable task;

    public AuthRetryRunnable(GoogleAccountRunnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        final AuthClickListener params = task.params;
        // Reopens the restore dialog with the owner, task and account taken from the original
        // click.
        BaseActivity.showRestoreDialogFor(params.owner, params.task, params.accountName);
    }
}
