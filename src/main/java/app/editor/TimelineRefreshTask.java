package app.editor;

import com.torletro.powerdirector.EditorActivity;

public class TimelineRefreshTask implements Runnable
{
    public final ClipEventHandler handler;

    public TimelineRefreshTask(ClipEventHandler clipEventHandler)
    {
        handler = clipEventHandler;
    }

    /**
     * Posted by ClipEventHandler; refreshes the timeline whatever the event payload.
     */
    @Override
    public void run()
    {
        EditorActivity.refreshTimeline(handler.activity);
    }
}
