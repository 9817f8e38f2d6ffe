/*
 * Handles a failed ExportTask render on the main thread. It dismisses the HUD, clears
 * pendingRender and forwards the exception to the panel listener if one was given.
 */
package app.editor.preview;

public class RenderErrorTask
        implements Runnable
{
    public final RenderCallback task;
    public final Exception error;

    public RenderErrorTask(
            RenderCallback callback,
            Exception cause)
    {
        task = callback;
        error = cause;
    }

    @Override
    public void run()
    {
        task.progress.dismiss();
        task.owner.editor.pendingRender = null;
        if (task.owner.callback != null)
            task.owner.callback.onError(error);
    }
}
