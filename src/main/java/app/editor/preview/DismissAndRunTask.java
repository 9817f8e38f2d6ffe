/*
 * Cleanup runnable that releases the owning preview controller's ROI view, dismisses the
 * consumer's HUD, then runs the task's onFinish callback if one is set.
 */
package app.editor.preview;

public class DismissAndRunTask implements Runnable {
    public final ErrorConsumer task;

    public DismissAndRunTask(ErrorConsumer consumer) {
        task = consumer;
    }

    @Override
    public void run()
    {
        PreviewController.callReleaseRoiView(task.task.owner);
        task.hud.dismiss();
        if ( task.task.onFinish != null)
            task.task.onFinish.run();
    }
}
