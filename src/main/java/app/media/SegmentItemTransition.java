/*
 * Holds one transition together with the segment items it spans, and exposes the transition's
 * effect as the blend mode.
 */
package app.media;

import glfx.param.Effect;

import java.util.Collections;
import java.util.List;

/**
 * Segment item for a transition and the segment items it spans.
 */
public class SegmentItemTransition implements Segment {
    /**
     * Shared immutable empty list until a nonempty list is given.
     */
    public List<Segment> items = Collections.emptyList();
    public Transition transition;

    public SegmentItemTransition(Transition transition, List<Segment> items) {
        this.transition = transition;
        // An empty argument is not stored, so later additions to the caller's list are not seen
        // here.
        if (!items.isEmpty())
            this.items = items;
    }

    public Effect getBlendMode() {
        return transition.getEffect();
    }

    public List<Segment> getItems() {
        return items;
    }

    public Transition getTransition() {
        return transition;
    }

    @Override
    public String toString() {
        return "[SegmentTransition " + hashCode() + ", transition " + (transition == null || transition.getEffect() == null ? "null" : transition.getEffect().getName()) + "]";
    }
}
