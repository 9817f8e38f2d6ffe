/*
 * Stores a transition effect and its length in microseconds, which the constructor sets to
 * 4,000,000 (four seconds). A copy duplicates the effect as well. Equality and hash depend on the
 * effect alone and need the exact same class, so two transitions with equal effects but different
 * durations are equal.
 */
package app.timeline;

import com.google.gson.annotations.SerializedName;
import glfx.param.Effect;

public class Transition implements Cloneable {

    @SerializedName("durationUs")
    public long durationUs;

    @SerializedName("glfx")
    public Effect effect;

    public Transition(Effect effect) {
        this.durationUs = 4 * 1000000; // 4 sec
        this.effect = effect;
    }

    public Transition copy() {
        try {
            return (Transition) clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    public long getDurationUs() {
        return durationUs;
    }

    public void setDurationUs(long durationUs) {
        this.durationUs = durationUs;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        Transition transition = (Transition) super.clone();
        if(effect !=null)
            transition.effect = effect.copy();
        return transition;
    }

    @Override
    public int hashCode() {
        return effect == null ? 0 : effect.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // An exact class match, not instanceof, keeps equality symmetric if subclasses exist.
        if (obj == null || Transition.class != obj.getClass())
            return false;

        Transition other = (Transition) obj;
        return effect == null ? other.effect == null : effect.equals(other.effect);
    }

    public boolean isDistortedOrWhipOrGlitch() {
        if (effect == null) {
            return false;
        }
        // Answers true when the effect is any one of the three kinds.
        return effect.isDistortion() || effect.isWhip() || effect.isGlitch();
    }

    /**
     * Needs both an effect and a non-null thumbnail drawable from it.
     */
    public boolean hasThumbnail() { return effect != null && effect.getThumbnailDrawable() != null; }
}
