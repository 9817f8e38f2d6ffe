/*
 * Extends Cut with a frame time in microseconds and prints the cut's media path, timeline range,
 * media range and that frame time for logging.
 */
package com.torletro.cesar.movie;

public class CutVirtual extends Cut {
    private long mFrameTimeUs = 0; // In microseconds

    public long getFrameTimeUs() {
        return mFrameTimeUs;
    }

    public void setFrameTimeUs(long frameTimeUs) {
        mFrameTimeUs = frameTimeUs;
    }

    @Override
    public String toString() {
        return "[CutVirtual " + hashCode() + ", mMedia=" + mMedia.getPath()
                                            + ", TimelineTime " + mStartTime + " ~ " + mEndTime
                                            + ", MediaTime " + mMarkInTime + " ~ " + mMarkOutTime
                                            + ", FrameTime " + mFrameTimeUs + "]";
    }

    @Override
    public String detailedInformation(int level) {
        String indentString = "";
        // Indents with one space per level, so level 3 gives three spaces, unlike the dot
        // indentation of the Effect, Group and MediaStream dumps.
        for (int i = 0; i < level; ++i) {
            indentString += " ";
        }
        // Produces the same text as toString, only prefixed with the indent.
        return indentString + "[CutVirtual " + hashCode() + ", mMedia=" + mMedia.getPath()
                                            + ", TimelineTime " + mStartTime + " ~ " + mEndTime
                                            + ", MediaTime " + mMarkInTime + " ~ " + mMarkOutTime
                                            + ", FrameTime " + mFrameTimeUs + "]";
    }
}
