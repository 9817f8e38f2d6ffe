/*
 * Refreshes the preview of the activity held by the RefreshEventHandler that posted this task.
 */
package app.editor;

import com.torletro.powerdirector.EditorActivity;

public class PreviewRefreshTask implements Runnable
{
    public final RefreshEventHandler handler;

    public PreviewRefreshTask(RefreshEventHandler refreshEventHandler)
    {
        handler = refreshEventHandler;
    }

    @Override
    public void run()
    {
        EditorActivity.refreshPreview(handler.activity);
    }
}
