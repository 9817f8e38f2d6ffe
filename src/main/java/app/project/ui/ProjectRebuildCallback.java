/*
 * Handles one project file while the project list is rebuilt from missed files. A successful load
 * builds a ClipInfo, appends it to the saved list and starts a cover. advance then drops the head
 * of the pending list, posts progress and rebuilds with the rest, so files are processed one at a
 * time. An error skips straight to advance.
 */
package app.project.ui;

import android.util.Log;

import app.editor.EventBus;
import app.timeline.TimelineEditor;

import java.io.File;
import java.util.ArrayList;

public class ProjectRebuildCallback implements ProjectManager.ProjectModelCallback {
    public final ArrayList pendingFiles;
    public final ProjectManager.ProjectListBuilder listBuilder;
    public final File file;

    public ProjectRebuildCallback(ProjectManager.ProjectListBuilder listBuilder, File file, ArrayList pendingFiles) {
        this.listBuilder = listBuilder;
        this.file = file;
        this.pendingFiles = pendingFiles;
    }

    public static void advanceFor(ProjectRebuildCallback callback) {
        callback.advance();
    }

    @Override
    public void onError() {
        advance();
    }

    @Override
    public void onSuccess(TimelineEditor timeline) {
        ClipInfo info = new ClipInfo();
        String projectStr = this.file.toString();
        // For a file at /dir/Trip.ext, the filename is Trip.ext and the name is Trip. The filename
        // must contain a dot, or the second substring throws.
        String filename = projectStr.substring(projectStr.lastIndexOf("/") + 1);
        String name = filename.substring(0, filename.lastIndexOf('.'));
        info.setName(name);
        info.setFilename(filename);
        info.setDurationUs(timeline.getLatestEndTime());
        info.setAspectRatio(timeline.getSelectionIndex());
        ProjectManager.invokeUpdateProjectInfo(this.listBuilder.projectManager, info, timeline);
        // The save and the cover both run on the shared executor. The rebuild advances once the
        // cover reports back through RebuildCompletionListener and does not wait for the save.
        ProjectManager.getExecutor().execute(new ProjectManager.SaveListTask(info, ProjectManager.SaveListTask.ServiceMode.MODE_APPEND));
        RebuildCompletionListener completionListener = new RebuildCompletionListener(this);
        ProjectManager.getExecutor().execute(this.listBuilder.projectManager.new CoverTask(info, completionListener));
    }

    public final void advance() {
        this.pendingFiles.remove(0);
        // The percentage uses integer math after the count is incremented, so 3 restored files
        // give 33, 66 and 100. The removed head is the file just handled, so the pending list must
        // not be empty here.
        int progress = (ProjectManager.incrementRebuildCount(this.listBuilder) * 100) / ProjectManager.getRestoredCount(this.listBuilder);
        EventBus.postAsync(EventBus.EventType.PROJECT_MANAGER_UPDATE_REBUILD_DIALOG_PROGRESS, Integer.valueOf(progress));
        Log.v(ProjectManager.getBuilderTag(this.listBuilder), "rebuildProjectListFile progress: " + progress + "%");
        ProjectManager.invokeRebuildProjectList(this.listBuilder, this.pendingFiles);
    }
}
