/*
 * Pairs one Layer with a list of group-level timed effects; both start null, and MovieValidator
 * skips a group whose layer is null.
 */
package app.media;

import java.util.List;

public class Group {
    public Layer layer;
    public List<TimedEffect> effects;

    public void setLayer(Layer layer) {
        this.layer = layer;
    }

    public Layer getLayer() {
        return layer;
    }

    public List<TimedEffect> getEffects() {
        return effects;
    }

    public void setEffects(List<TimedEffect> effects) {
        this.effects = effects;
    }

    @Override
    public String toString() {
        return "[Group " + this.hashCode() + "]";
    }
}
