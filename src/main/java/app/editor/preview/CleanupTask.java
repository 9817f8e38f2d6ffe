package app.editor.preview;

import app.editor.EventBus;

public class CleanupTask implements Runnable {

    public final PrepareTimelineTask owner;
    public final EventBus.Subscriber listener;

    public CleanupTask(PrepareTimelineTask owner, EventBus.Subscriber listener) {
        this.owner = owner;
        this.listener = listener;
    }

    /**
     * The listener is registered before the teardown, so a PREVIEW_TIMELINE_PREPARED event raised
     * during it still reaches the waiting thread. cancel(false) lets a running load finish.
     */
    @Override
    public void run() {
        EventBus.register(listener);
        PreviewController.showItem(owner.task.owner, PreviewController.getView(owner.task.owner), PreviewController.getItem(owner.task.owner), true);
        PreviewController.setView(owner.task.owner, null);
        PreviewController.setItem(owner.task.owner, null);
        if (owner.task.owner.loadTask != null) {
            owner.task.owner.loadTask.cancel(false);
            owner.task.owner.loadTask = null;
        }
        PreviewController.setListener(owner.task.owner, null);
    }
}
