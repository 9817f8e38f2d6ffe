package app.media;

import java.util.List;

/**
 * MovieValidator requires every cut a transition references to be the very same object found in
 * track1 or track2. A missing track holds none of them.
 */
public class Layer {
    public Track track1;
    public Track track2;
    public List<Transition> transitions;
    public List<TimedEffect> effects;

    public void setTrack1(Track track1) {
        this.track1 = track1;
    }

    public Track getTrack1() {
        return track1;
    }

    public Track getTrack2() {
        return track2;
    }

    public List<Transition> getTransitions() {
        return transitions;
    }

    public List<TimedEffect> getEffects() {
        return effects;
    }

    public void setTrack2(Track track2) {
        this.track2 = track2;
    }

    public void setEffects(List<TimedEffect> effects) {
        this.effects = effects;
    }

    public void setTransitions(List<Transition> transitions) {
        this.transitions = transitions;
    }

    @Override
    public String toString() {
        return "[Layer " + this.hashCode() + "]";
    }
}
