/*
 * Finishes a successful release on the main thread: releases the ROI view, dismisses the HUD, and
 * only then runs the caller's optional onFinish.
 */
package app.editor.preview;

public class DismissOnDoneTask implements Runnable {

    public final CompletionConsumer owner;

    public DismissOnDoneTask(CompletionConsumer owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        PreviewController.callReleaseRoiView(owner.task.owner);
        owner.hud.dismiss();
        if (owner.task.onFinish != null) {
            owner.task.onFinish.run();
        }
    }
}
