/*
 * Segment that places a Cut over a fixed timeline range with the effects active there, and
 * collects child segments added later through addChild.
 */
package app.media;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CutSegment implements Segment {

    public final long startTime, endTime;
    public final List<TimedEffect> effects;
    public final Cut cut;
    public List<Segment> children = new ArrayList<Segment>();

    public CutSegment(Cut cut, long startTime, long endTime, List<TimedEffect> effects) {
        this.cut = cut;
        this.startTime = startTime;
        this.endTime = endTime;
        // A null effects list becomes the shared immutable empty list, so getEffects never returns
        // null, but in that case the returned list can't be modified.
        this.effects = effects == null ? Collections.<TimedEffect>emptyList() : effects;
    }

    public void addChild(Segment child) {
        children.add(child);
    }

    public Cut getCut() {
        return cut;
    }

    public List<TimedEffect> getEffects() {
        return effects;
    }

    public List<Segment> getChildren() {
        return children;
    }

    @Override
    public String toString() {
        return "[SegmentCut " + this.hashCode() + ", cut " + this.cut
                + ", TimelineTime " + this.startTime + " ~ " + this.endTime + "]";
    }
}
