/*
 * On the main thread, opens the timeline's text panel for an ItemBase payload whose data is a
 * special MediaClip; any other payload is dropped.
 */
package app.editor;

import app.iap.ItemBase;
import app.timeline.MediaClip;
import app.timeline.MediaTypeChecks;
import app.timeline.TextClip;

import com.torletro.powerdirector.EditorActivity;

public class ResultDispatcher implements Runnable
{
    public final PreviewEventHandler handler;
    public final Object data;

    public ResultDispatcher(PreviewEventHandler handler, Object data)
    {
        this.handler = handler;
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
        // This local shadows the data field from here on. It holds the item's own data, not the
        // event payload.
        Object data = itemBase.getData();

        if (!(data instanceof MediaClip)) {
            return;
        }

        MediaClip containerItem = (MediaClip) data;
        if (!MediaTypeChecks.isSpecialItem(containerItem)) {
            return;
        }

        // Clips that pass isSpecialItem must be TextClip instances, or this cast throws
        // ClassCastException.
        EditorActivity.getTimelineController(handler.activity).showTextPanelFor(itemBase.getView(), (TextClip)containerItem);
    }
}
