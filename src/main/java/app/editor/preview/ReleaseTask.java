/*
 * Removes the current preview from a PreviewController and then runs the optional onFinish. With
 * no preview view and no item, it only runs onFinish. When the activity reports isActiveForAds, it
 * shows a progress HUD and runs PrepareTimelineTask on a one-thread executor. The teardown then
 * happens in CleanupTask, and onFinish runs later on the main thread through DismissOnDoneTask.
 * Otherwise the same teardown runs inline, followed directly by onFinish.
 */
package app.editor.preview;

import app.ui.dialog.ProgressHud;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jdeferred.Promise;

public class ReleaseTask implements Runnable {

    public final PreviewController owner;
    public final Runnable onFinish;

    public ReleaseTask(PreviewController owner, Runnable onFinish) {
        this.owner = owner;
        this.onFinish = onFinish;
    }

    @Override
    public void run() {
        if (PreviewController.getPreviewView(owner) == null && PreviewController.getPreviewItem(owner) == null) {
            if (onFinish != null) {
                onFinish.run();
            }
            return;
        }

        if (PreviewController.getActivity(owner).isActiveForAds()) {
            // Hide once the preview timeline is prepared, showing a progress HUD meanwhile
            final ProgressHud hud = ProgressHud.showHud(PreviewController.getActivity(owner), null, false, PreviewController.getFadeDelayMs(), null);
            // A fresh executor is made per release, so its single worker runs only this one task.
            final ExecutorService executorService = Executors.newSingleThreadExecutor();

            Promise pending = new org.jdeferred.android.AndroidDeferredManager(executorService).when(new PrepareTimelineTask(this));
            // shutdown stops new submissions but lets the already submitted task run to
            // completion.
            executorService.shutdown();
            // Callbacks are added after when(); a jdeferred promise that has already settled still
            // calls callbacks added later.
            pending.done(new CompletionConsumer(this, hud));
            pending.fail(new ErrorConsumer(this, hud));
        } else {
            // Hide immediately
            PreviewController.callShowItem(owner, PreviewController.getPreviewView(owner), PreviewController.getPreviewItem(owner), true);
            PreviewController.setPreviewView(owner, null);
            PreviewController.setPreviewItem(owner, null);
            // cancel(false) lets a running load finish instead of interrupting it.
            if (owner.loadTask != null) {
                owner.loadTask.cancel(false);
                owner.loadTask = null;
            }
            PreviewController.setListener(owner, null);

            if (onFinish != null) {
                onFinish.run();
            }
        }
    }
}
