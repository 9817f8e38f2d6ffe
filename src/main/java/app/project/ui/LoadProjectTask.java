/*
 * Runnable that produces a TimelineEditor for a project and passes it to the callback. If no file
 * with the project's name exists in the project directory, it builds a new editor from the
 * project's name and aspect ratio and registers it through createProjectInfo. Otherwise it loads
 * the editor from the file returned by findNonEmptyFile. Both paths size the editor by the
 * device's PiP and audio track limits and load project fonts before notifying.
 */
package app.project.ui;

import app.diagnostics.AsyncCallback;
import app.iap.DeviceCapabilityManager;
import app.timeline.TimelineEditor;

import java.io.File;
import java.io.FileNotFoundException;

public class LoadProjectTask implements Runnable
{
    public final ClipInfo project;
    public final AsyncCallback callback;

    public LoadProjectTask(ClipInfo project, AsyncCallback callback)
    {
        this.project = project;
        this.callback = callback;
    }

    @Override
    public void run()
    {
        File file = new File(ProjectManager.getProjectDir(ProjectManager.getInstance()), project.getFilename());
        if (!file.exists()) {
            TimelineEditor editor = TimelineEditor.create(DeviceCapabilityManager.getMaxPipTrackCount(), DeviceCapabilityManager.getMaxAudioTrackCount());
            editor.setProjectName(project.getName());
            // The project's aspect ratio value is used as the editor's selection index.
            editor.setSelectionIndex(project.getAspectRatio());
            ProjectManager.createProjectInfo(project, editor);
            ProjectManager.loadProjectFonts(editor);
            callback.notifyComplete(editor);

            return;
        }

        File projectFile = ProjectManager.findNonEmptyFile(ProjectManager.getProjectDir(ProjectManager.getInstance()), project.getFilename());
        // The file exists, but when findNonEmptyFile still returns null nothing is loaded. The
        // callback gets a FileNotFoundException naming the file instead.
        if (projectFile == null) {
            callback.notifyError(new FileNotFoundException(project.getFilename()));
            return;
        }

        TimelineEditor editor = TimelineEditor.create(DeviceCapabilityManager.getMaxPipTrackCount(), DeviceCapabilityManager.getMaxAudioTrackCount());
        editor.loadFromFile(projectFile);
        ProjectManager.loadProjectFonts(editor);
        callback.notifyComplete(editor);
    }
}
