/*
 * Answers the restore-projects dialog. Confirming shows the rebuild dialog and rebuilds from the
 * missed files. Cancelling marks the manager as initialized and posts the init-done event.
 */
package app.project.ui;

import app.editor.EventBus;
import app.ui.dialog.RestoreProjectDialog;

public class RebuildProgressListener implements RestoreProjectDialog.RestoreProjectListener {

    public final ProjectManager.ProjectListBuilder listBuilder;

    public RebuildProgressListener(ProjectManager.ProjectListBuilder listBuilder) {
        this.listBuilder = listBuilder;
    }

    @Override
    public void onConfirm() {
        EventBus.postEvent(EventBus.EventType.PROJECT_MANAGER_SHOW_REBUILD_DIALOG);
        // The missed-file count is stored before the rebuild starts, because each progress
        // percentage divides by it.
        ProjectManager.setRestoredCount(this.listBuilder, ProjectManager.getMissedFiles(this.listBuilder).size());
        ProjectManager.invokeRebuildProjectList(this.listBuilder, ProjectManager.getMissedFiles(this.listBuilder));
    }

    @Override
    public void onCancel() {
        ProjectManager.setInitialized(this.listBuilder.projectManager, true);
        EventBus.postEvent(EventBus.EventType.PROJECT_MANAGER_INIT_DONE);
    }
}
