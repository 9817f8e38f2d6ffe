package app.project.ui;

import app.timeline.TimelineEditor;
import app.diagnostics.AsyncCallback;

/**
 * Define a call back of Open project
 */
public class ProjectOpenCallback extends AsyncCallback<TimelineEditor, Exception> {
    public final ProjectManager owner;
    public final String projectName;
    public final ClipInfo profile;

    public ProjectOpenCallback(ProjectManager owner, String projectName, ClipInfo profile) {
        this.owner = owner;
        this.projectName = projectName;
        this.profile = profile;
    }

    @Override
    public void onError(Exception error) {
    }

    @Override
    public void onComplete(TimelineEditor result) {
        // The name is set before toJson so the serialized project carries it. The save is then
        // handed to the shared executor.
        result.setProjectName(projectName);
        ProjectManager.getExecutor().execute(new ProjectManager.SaveJsonTask(result.toJson(), profile.getFilename()));
    }
}
