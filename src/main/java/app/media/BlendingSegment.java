/*
 * Segment that wraps child segments under one timed effect and keeps its own reference to that
 * effect's visual effect, so the visual effect can be swapped without touching the timed effect.
 */
package app.media;

import glfx.param.Effect;

import java.util.Collections;
import java.util.List;

public class BlendingSegment implements Segment {

    public TimedEffect effect;
    public Effect visualEffect;
    public List<Segment> children = Collections.emptyList();

    /**
     * The visual effect is read from effect once, here; a null effect leaves it null, and the
     * children argument replaces the empty default even when it is null.
     */
    public BlendingSegment(TimedEffect effect, List<Segment> children) {
        this.effect = effect;
        this.visualEffect = effect != null ? effect.getVisualEffect() : null;
        this.children = children;
    }

    public Effect getVisualEffect() {
        return visualEffect;
    }

    public List<Segment> getChildren() {
        return children;
    }

    @Override
    public String toString() {
        return "[SegmentBlending " + this.hashCode()
                + ", effect " + (effect == null ? "null" : effect.describe())
                + "]";
    }

    public void setVisualEffect(Effect effect) {
        this.visualEffect = effect;
    }
}
