/*
 * Runnable that completes the given callback with a read-only view of the project manager's
 * current project list; later changes to the list show through that view.
 */
package app.project.ui;

import java.util.Collections;

import app.diagnostics.AsyncCallback;

public class UnmodifiableListTask implements Runnable {
    public final AsyncCallback callback;

    public UnmodifiableListTask(AsyncCallback asyncCallback) {
        this.callback = asyncCallback;
    }

    @Override
    public void run() {
        this.callback.notifyComplete(Collections.unmodifiableList(ProjectManager.getProjectList(ProjectManager.getInstance()).getProjects()));
    }
}
