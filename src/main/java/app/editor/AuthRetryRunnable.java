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
        // With account access granted, the restore runs with the owner, task and source taken from
        // the original click.
        BaseActivity.checkAccountsAndRestoreOf(params.owner, params.task, params.accountName);
    }
}
