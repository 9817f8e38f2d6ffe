/*
 * Cut carrying a single frame time, which starts at 0; its toString prints the previous cut as its
 * parent and leaves out the media.
 */
package app.media;

public class VirtualCut extends Cut {
    public long frameTime = 0;

    public void setFrameTime(long time) {
        this.frameTime = time;
    }

    public long getFrameTime() {
        return this.frameTime;
    }

    @Override
    public String toString() {
        return "[CutVirtual " + this.hashCode() +
                ", TimelineTime " + timelineStart + " ~ " + timelineEnd +
                ", FrameTime " + frameTime +
                ", Parent cut " + previous +
                "]";
    }
}
