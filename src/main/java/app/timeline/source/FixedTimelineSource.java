/*
 * Serves one externally set TimelineEditor as both the preview and the default item, always
 * reporting the whole-timeline type and no selection. After release, both getters return null
 * until setTimeline is called again.
 */
package app.timeline.source;

import app.iap.ItemBase;
import app.timeline.TimelineEditor;

// used to edit whole timeline items
public class FixedTimelineSource implements TimelineSource {
    public TimelineEditor timeline;

    public synchronized void setTimeline(TimelineEditor timeline) {
        this.timeline = timeline;
    }

    @Override
    public synchronized TimelineEditor getPreviewItem() {
        return this.timeline;
    }

    @Override
    public TimelineEditor getDefaultItem() {
        return this.timeline;
    }

    @Override
    public void release() {
        this.timeline = null;
    }

    @Override
    public SourceType getType() {
        return SourceType.WHOLE_TIMELINE_ITEMS;
    }

    @Override
    public ItemBase getSelection() {
        return null;
    }
}
