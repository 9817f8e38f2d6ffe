/*
 * Main-thread step that sets the project screen's progress dialog to the event value. Nothing
 * happens when the dialog is missing, the value is null, or the value is not an Integer.
 */
package app.project.ui;

import com.torletro.powerdirector.project.ProjectActivity;

public class ProjectProgressRunnable implements Runnable {

    public final ProjectProgressCallback parent;
    public final Object value;

    public ProjectProgressRunnable(ProjectProgressCallback parent, Object value) {
        this.parent = parent;
        this.value = value;
    }

    @Override
    public void run() {
        if (ProjectActivity.getProgressDialog(parent.activity) != null && value != null) {
            if (value instanceof Integer) {
                int progress = ((Integer) value);
                // For example, an event value of 42 calls setProgress(42).
                ProjectActivity.getProgressDialog(parent.activity).setProgress(progress);
            }
        }
    }
}
