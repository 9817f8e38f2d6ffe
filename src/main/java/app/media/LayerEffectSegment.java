/*
 * Segment that applies one timed effect over a group of child segments.
 */
package app.media;

import glfx.param.Effect;

import java.util.Collections;
import java.util.List;

public class LayerEffectSegment implements Segment {

    public TimedEffect effect;
    public List<Segment> children = Collections.emptyList();

    /**
     * children must not be null. An empty list is not kept; the shared immutable empty list stands
     * in for it, so that segment's children can't be added to.
     */
    public LayerEffectSegment(TimedEffect effect, List<Segment> children) {
        this.effect = effect;

        if (!children.isEmpty()) {
            this.children = children;
        }
    }

    public TimedEffect getEffect() {
        return effect;
    }

    /**
     * effect must be non-null here, unlike in toString, which handles null.
     */
    public Effect getVisualEffect() {
        return effect.getVisualEffect();
    }

    public List<Segment> getChildren() {
        return children;
    }

    @Override
    public String toString() {
        return "[SegmentLayerEffect " + this.hashCode()
                + ", effect " + (effect == null ? "null" : effect.describe())
                + "]";
    }
}
