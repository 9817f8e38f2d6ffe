package app.timeline.source;

import app.iap.ItemBase;
import app.timeline.TimelineEditor;

/**
 * Supplies the timeline to preview and edit for the current selection. SourceType tells which of
 * the three kinds is active.
 */
public interface TimelineSource {
    SourceType getType();
    // preview item means a virtual or edited timeline item which may point to:
    // 1. a library item in the edit room
    // 2. a segment of the original timeline
    // 3. the original timeline
    // may return null if the timeline is not prepared as expected.
    TimelineEditor getPreviewItem();
    TimelineEditor getDefaultItem();
    ItemBase getSelection();
    void release();
    public static enum SourceType {
        ROOM_LIBRARY,
        WHOLE_TIMELINE_ITEMS,
        TIMELINE_ITEM,
    }
}
