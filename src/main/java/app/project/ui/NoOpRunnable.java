/*
 * Runnable whose run does nothing. The activity it holds is never read.
 */
package app.project.ui;

import com.torletro.powerdirector.project.ProjectActivity;

public class NoOpRunnable implements Runnable {
    public final ProjectActivity activity;

    public NoOpRunnable(ProjectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {

    }
}
