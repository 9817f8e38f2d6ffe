/*
 * Fixed timeline range holding a mutable list of child segments; the range is set once in the
 * constructor, and children are added through the returned list.
 */
package app.media;

import java.util.ArrayList;
import java.util.List;

public class TimeSegment {

    public final long startTime, endTime;
    public final List<Segment> children = new ArrayList<Segment>();

    public TimeSegment(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public List<Segment> getChildren() {
        return children;
    }

    public long getStartTime() {
        return startTime;
    }

    @Override
    public String toString() {
        return "[Segment " + this.hashCode() + ", time " + startTime + " ~ " + endTime + "]";
    }
}
