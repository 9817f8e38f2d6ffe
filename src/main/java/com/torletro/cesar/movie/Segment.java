package com.torletro.cesar.movie;

import java.util.ArrayList;
import java.util.List;

/**
 * The movie manipulated by users is not necessary continuous (time-wise).
 * Hence we need to know what we are going to render when user play (part of) the movie.
 * Here we cut the timeline into Segments, each Segment contains an ordered list of SegmentItems.
 * Segments are described with start time and end time, which is CONTINUOUS on the timeline.
 */
public class Segment {
    private final long mStartTime;
    private final long mEndTime;
    /**
     * Items are kept in insertion order. The list is handed out live, so callers fill it through
     * getItemList.
     */
    private final List<SegmentItem> mItemList = new ArrayList<SegmentItem>();

    /**
     * Times are stored as given, with no check that start is at most end.
     */
    public Segment(long startTime, long endTime) {
        mStartTime = startTime;
        mEndTime = endTime;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public List<SegmentItem> getItemList() {
        return mItemList;
    }

    /**
     * Releases every item but does not clear the list, so the items stay reachable afterwards.
     */
    public void release() {
        for (SegmentItem item : mItemList) {
            item.release();
        }
    }

    @Override
    public String toString() {
        return "[Segment " + hashCode() + ", time " + mStartTime + " ~ " + mEndTime + "]";
    }
}
