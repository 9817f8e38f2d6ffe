/*
 * Runnable that loads an existing project into a new TimelineEditor sized by the device's PiP and
 * audio track limits. It loads the project fonts and then hands the editor to the callback. The
 * file comes from getProjectFile when projectFileExists reports the project present, and otherwise
 * from findNonEmptyFile in the project directory.
 */
package app.project.ui;

import app.diagnostics.AsyncCallback;
import app.iap.DeviceCapabilityManager;
import app.timeline.TimelineEditor;

import java.io.File;
import java.io.FileNotFoundException;

public class LocalProjectLoadTask implements Runnable
{
    public final ClipInfo project;
    public final AsyncCallback callback;

    public LocalProjectLoadTask(ClipInfo project, AsyncCallback callback)
    {
        this.project = project;
        this.callback = callback;
    }

    @Override
    public void run()
    {
        File projectFile;
        if (ProjectManager.projectFileExists(project)) {
            projectFile = ProjectManager.getProjectFile(project.getFilename());
        } else {
            projectFile = ProjectManager.findNonEmptyFile(ProjectManager.getProjectDir(ProjectManager.getInstance()), project.getFilename());
        }
        // Either lookup may yield null. In that case no editor is created, and only a
        // FileNotFoundException naming the project file reaches the callback.
        if (projectFile == null) {
            callback.notifyError(new FileNotFoundException(project.getFilename()));
        } else {
            TimelineEditor editor = TimelineEditor.create(DeviceCapabilityManager.getMaxPipTrackCount(), DeviceCapabilityManager.getMaxAudioTrackCount());
            editor.loadFromFile(projectFile);
            ProjectManager.loadProjectFonts(editor);
            callback.notifyComplete(editor);
        }
    }
}
