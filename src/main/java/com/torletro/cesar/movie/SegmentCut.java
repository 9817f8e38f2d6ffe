/*
 * Immutable segment entry binding one Cut to a timeline start and end time together with the
 * effects applied during that span; release forwards to the cut.
 */
package com.torletro.cesar.movie;

import java.util.Collections;
import java.util.List;

public class SegmentCut implements SegmentItem {
    private final long mStartTime;
    private final long mEndTime;
    private final Cut mCut;
    private final List<Effect> mEffectList;

    public SegmentCut(Cut cut, long startTime, long endTime, List<Effect> effectList) {
        mCut = cut;
        mStartTime = startTime;
        mEndTime = endTime;
        // A null effect list becomes an empty, unmodifiable list, so callers can iterate
        // getEffectList without a null check.
        mEffectList = (effectList == null) ? Collections.<Effect>emptyList() : effectList;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public Cut getCut() {
        return mCut;
    }

    public List<Effect> getEffectList() {
        return mEffectList;
    }

    public void release() {
        if (mCut != null) {
            mCut.release();
        }
    }

    @Override
    public String toString() {
        return "[SegmentCut " + hashCode() + ", cut " + mCut
                                           + ", TimelineTime " + mStartTime + " ~ " + mEndTime + "]";
    }
}
