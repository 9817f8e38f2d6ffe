/*
 * Applies seek requests from the event bus to the owning MovieController, but only when its source
 * holds whole timeline items or its current selection wraps an effect or a transition.
 */
package app.editor.preview;

import app.editor.EventBus;
import app.iap.ItemBase;
import app.iap.SeekRequest;
import app.timeline.EffectWrapper;
import app.timeline.Transition;
import app.timeline.source.TimelineSource;

public class TimelineItemListener extends EventBus.Subscriber {
    public final MovieController owner;

    public TimelineItemListener(MovieController owner, EventBus.EventType type) {
        super(type);
        this.owner = owner;
    }

    @Override
    public void onEvent(Object data) {
        TimelineSource.SourceType sourceType = owner.source.getType();
        // For any other source type, a missing selection or other selection data drops the event
        // before the payload is checked. Payloads that are not a SeekRequest are ignored either
        // way.
        if (TimelineSource.SourceType.WHOLE_TIMELINE_ITEMS != sourceType) {
            ItemBase base = owner.source.getSelection();
            if (base == null ||
                    !(base.getData() instanceof EffectWrapper || base.getData() instanceof Transition)) {
                return;
            }
        }
        if (data instanceof SeekRequest) {
            MovieController.seekFromEvent(owner, (SeekRequest)data);
        }
    }
}
