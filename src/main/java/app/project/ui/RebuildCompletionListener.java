/*
 * Cover callback for one rebuilt project. Success and failure both advance the rebuild to the next
 * pending file, so a failed cover does not stop the rebuild.
 */
package app.project.ui;

public class RebuildCompletionListener implements ProjectManager.CoverCallback {

    public final ProjectRebuildCallback rebuildCallback;

    public RebuildCompletionListener(ProjectRebuildCallback rebuildCallback) {
        this.rebuildCallback = rebuildCallback;
    }

    @Override
    public void onSuccess() {
        ProjectRebuildCallback.advanceFor(this.rebuildCallback);
    }

    @Override
    public void onError() {
        ProjectRebuildCallback.advanceFor(this.rebuildCallback);
    }
}
