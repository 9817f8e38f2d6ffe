/*
 * Handles a failed ImageRenderTask frame load on the main thread. It dismisses the progress HUD
 * and clears the controller's loadTask Future. It then forwards the exception to the preview
 * listener if one was given.
 */
package app.editor.preview;

public class ExportErrorTask
        implements Runnable
{
    public final ExportRenderCallback task;
    public final Exception error;

    public ExportErrorTask(
            ExportRenderCallback callback,
            Exception cause)
    {
        task = callback;
        error = cause;
    }

    @Override
    public void run()
    {
        task.progress.dismiss();
        ImageRenderTask renderTask = task.task;
        PreviewController controller = task.task.editor;
        controller.loadTask = null;
        if (renderTask.callback != null)
        {
            renderTask.callback.onError(error);
        }
    }
}
