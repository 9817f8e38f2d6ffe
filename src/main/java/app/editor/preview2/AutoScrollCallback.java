/*
 * Keeps a TimelinePlayhead's time in step with events of the type it is built for: each Long value
 * becomes the playhead time, and other values are ignored.
 */
package app.editor.preview2;

import app.editor.EventBus;

public class AutoScrollCallback extends EventBus.Subscriber {

    public final TimelinePlayhead owner;


    public AutoScrollCallback(TimelinePlayhead owner, EventBus.EventType eventType) {
        super(eventType);
        this.owner = owner;
    }

    @Override
    public void onEvent(Object value) {
        if (value == null || !(value instanceof Long))
            return;

        owner.playheadTime = ((Long) value).longValue();
    }

}
