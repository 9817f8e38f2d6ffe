/*
 * Pauses playback when a timeline editor exists and reports an error event when in produce mode.
 * It then saves the project and opens it again asynchronously, with LoadProjectCallback receiving
 * the loaded editor or the error.
 */
package app.editor;

import com.torletro.powerdirector.EditorActivity;

import app.iap.Analytics;
import app.project.ui.ProjectManager;

public class SaveProjectTask implements Runnable {
    public final OpenProjectTask owner;

    public SaveProjectTask(OpenProjectTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Pausing is skipped when no timeline editor exists yet.
        if (EditorActivity.getTimelineEditor(owner.activity) != null) {
            EditorActivity.pausePlayback(owner.activity);
        }

        if (EditorActivity.isProduceMode(owner.activity)) {
            Analytics.reportError("Project", "save_project",
                    "save_project_produce");
        }

        // The project is saved, then read back from its file for producing.
        EditorActivity.saveProject(owner.activity);
        ProjectManager.openProjectAsync(EditorActivity.getProjectInfo(owner.activity), new LoadProjectCallback(this));
    }
}
