/*
 * Result of loading a project's timeline during a move. An error goes to the move task's callback,
 * if there is one. Success saves the project model through the shared manager, with a
 * ProjectLoadCallback to report completion.
 */
package app.project.ui;

import app.diagnostics.AsyncCallback;
import app.timeline.TimelineEditor;

public class ProjectLoadTaskCallback extends AsyncCallback<TimelineEditor, Exception> {
    public final ProjectManager.MoveProjectTask moveTask;

    public ProjectLoadTaskCallback(ProjectManager.MoveProjectTask moveTask) {
        super();
        this.moveTask = moveTask;
    }

    @Override
    public void onError(Exception e) {
        if (ProjectManager.MoveProjectTask.getCallback(moveTask) != null) {
            ProjectManager.MoveProjectTask.getCallback(moveTask).onError();
        }
    }

    @Override
    public void onComplete(TimelineEditor timeline) {
        ProjectManager.invokeSaveProjectModel(ProjectManager.getInstance(), ProjectManager.MoveProjectTask.getInfo(moveTask), timeline, new ProjectLoadCallback(this));
    }
}
