/*
 * Runs on the main thread, posted by PrepareTimelineTask, to take down the preview of the
 * PreviewController reached through owner.task.owner. It does the same steps as the immediate
 * branch of ReleaseTask, but first registers the subscriber that later wakes the waiting
 * background thread.
 */
package app.editor.preview;

import app.editor.EventBus;

public class CleanupTask implements Runnable {

    public final PrepareTimelineTask owner;
    public final EventBus.Subscriber listener;

    public CleanupTask(PrepareTimelineTask owner, EventBus.Subscriber listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Registered before any teardown step runs, so the subscriber is already listening while
        // the steps below execute.
        EventBus.register(listener);
        PreviewController.callShowItem(owner.task.owner, PreviewController.getPreviewView(owner.task.owner), PreviewController.getPreviewItem(owner.task.owner), true);
        PreviewController.setPreviewView(owner.task.owner, null);
        PreviewController.setPreviewItem(owner.task.owner, null);
        if (owner.task.owner.loadTask != null) {
            // cancel(false) lets a load that is already running finish instead of interrupting it;
            // the field is then cleared so a second teardown skips this step.
            owner.task.owner.loadTask.cancel(false);
            owner.task.owner.loadTask = null;
        }
        PreviewController.setListener(owner.task.owner, null);
    }
}
