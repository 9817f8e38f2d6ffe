/*
 * Starts a font download through the touch listener's holder owner, using the font item and
 * position that the listener captured.
 */
package app.ui.dialog;

public class DelayedUpdateRunnable implements Runnable {

    public final CloudFontTouchListener task;

    public DelayedUpdateRunnable(CloudFontTouchListener task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.holder.owner.downloadFont(task.fontItem, task.position);
    }
}
