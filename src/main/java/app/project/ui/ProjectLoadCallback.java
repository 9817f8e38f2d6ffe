/*
 * Cover step of a project move. When the cover finishes, the move task's callback, if there is
 * one, gets onSuccess with the moved project's info.
 */
package app.project.ui;

public class ProjectLoadCallback implements ProjectManager.CoverCallback {
    public final ProjectLoadTaskCallback loadTask;

    public ProjectLoadCallback(ProjectLoadTaskCallback loadTask) {
        this.loadTask = loadTask;
    }

    @Override
    public void onSuccess() {
        if (ProjectManager.MoveProjectTask.getCallback(this.loadTask.moveTask) != null) {
            ProjectManager.MoveProjectTask.getCallback(this.loadTask.moveTask).onSuccess(ProjectManager.MoveProjectTask.getInfo(this.loadTask.moveTask));
        }
    }

    @Override
    public void onError() {
        // A cover failure is reported as onSuccess as well, so the move still counts as done.
        if (ProjectManager.MoveProjectTask.getCallback(this.loadTask.moveTask) != null) {
            ProjectManager.MoveProjectTask.getCallback(this.loadTask.moveTask).onSuccess(ProjectManager.MoveProjectTask.getInfo(this.loadTask.moveTask));
        }
    }
}
