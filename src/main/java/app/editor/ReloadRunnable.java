/*
 * Main-thread step queued by ProjectRefreshAction that sets the editor activity's record button
 * inactive.
 */
package app.editor;

import com.torletro.powerdirector.EditorActivity;

public class ReloadRunnable implements Runnable {

    public final ProjectRefreshAction parent;

    public ReloadRunnable(ProjectRefreshAction parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.activity.setRecordButtonActive(false);
    }
}
