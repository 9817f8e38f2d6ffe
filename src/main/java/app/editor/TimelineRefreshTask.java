package app.editor;

import com.torletro.powerdirector.EditorActivity;

import app.editor.preview.MovieController;

public class TimelineRefreshTask implements Runnable
{
    public final ClipEventHandler handler;

    public TimelineRefreshTask(ClipEventHandler clipEventHandler)
    {
        handler = clipEventHandler;
    }

    /**
     * Posted by ClipEventHandler; refreshes the timeline whatever the event payload, and the
     * preview opens the changed movie at the playhead. Like refreshTimeline, it does nothing once
     * the editor is gone (onDestroy nulls the panel; the app's handler may still run this task).
     */
    @Override
    public void run()
    {
        EditorActivity.refreshTimeline(handler.activity);
        if (EditorActivity.getProjectController(handler.activity) == null) {
            return;
        }
        EditorActivity.getTrimController(handler.activity).seekAdjustedForMode(EditorActivity.getProjectController(handler.activity).getPlaybackPosition(), MovieController.PlayMode.NORMAL);
    }
}
