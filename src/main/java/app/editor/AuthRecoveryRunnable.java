/*
 * Runs on the main thread and launches the recovery screen carried by a caught auth exception.
 */
package app.editor;

import com.google.android.gms.auth.UserRecoverableAuthException;

public class AuthRecoveryRunnable implements Runnable {
    public final GoogleAccountRunnable task;
    public final Exception error;

    public AuthRecoveryRunnable(GoogleAccountRunnable task, Exception error) {
        this.task = task;
        this.error = error;
    }

    @Override
    public void run() {
        // The cast holds because GoogleAccountRunnable builds this runnable only for
        // UserRecoverableAuthException. The result returns under request code 5203.
        task.params.owner.startActivityForResult((((UserRecoverableAuthException) error).getIntent()), 5203);
    }
}
