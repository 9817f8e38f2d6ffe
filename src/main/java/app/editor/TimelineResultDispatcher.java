/*
 * Commits the timeline's text panel for an ItemBase payload. The item's data may be null, which
 * passes a null text clip; otherwise it must be a special MediaClip, or nothing happens.
 */
package app.editor;

import app.iap.ItemBase;
import app.timeline.MediaClip;
import app.timeline.MediaTypeChecks;
import app.timeline.TextClip;

import com.torletro.powerdirector.EditorActivity;

public class TimelineResultDispatcher implements Runnable
{
    public final TimelineEventHandler handler;
    public final Object data;

    public TimelineResultDispatcher(TimelineEventHandler timelineEventHandler, Object data)
    {
        handler = timelineEventHandler;
        this.data = data;
    }

    @Override
    public void run()
    {
        if (data == null) {
            return;
        }

        if (!(data instanceof ItemBase)) {
            return;
        }

        ItemBase itemBase = (ItemBase) data;
        // This local shadows the data field; from here on it is the item's own data.
        Object data = itemBase.getData();

        TextClip textClip = null;

        // Unlike ResultDispatcher, null item data still reaches commitTextPanel, with textClip
        // left null.
        if (data != null)
        {
            if (!(data instanceof MediaClip)) {
                return;
            }

            MediaClip containerItem = (MediaClip) data;
            if (!MediaTypeChecks.isSpecialItem(containerItem)) {
                return;
            }

            textClip = (TextClip) containerItem;
        }

        EditorActivity.getTimelineController(handler.activity).commitTextPanel(itemBase.getView(), textClip);
    }
}
