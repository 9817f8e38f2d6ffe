/*
 * Segment entry applying one GLFX effect across a list of SegmentCuts; release releases each cut
 * in turn.
 */
package com.torletro.cesar.movie;

import com.torletro.cesar.glfx.GLFX;

import java.util.Collections;
import java.util.List;

public class SegmentEffect implements SegmentItem {
    private List<SegmentCut> mSegmentCutList = Collections.emptyList();
    private GLFX mEffect;

    public SegmentEffect(GLFX effect, List<SegmentCut> segmentCutList) {
        mEffect = effect;
        // This replaces the empty default, so the list passed in must be non-null for release to
        // work.
        mSegmentCutList = segmentCutList;
    }

    public GLFX getEffect() {
        return mEffect;
    }

    public void setEffect(GLFX effect) {
        mEffect = effect;
    }

    public List<SegmentCut> getSegmentCutList() {
        return mSegmentCutList;
    }

    public void release() {
        for (SegmentCut segmentCut : mSegmentCutList) {
            segmentCut.release();
        }
    }

    @Override
    public String toString() {
        // Requires a non-null effect, since its name is read directly.
        return "[SegmentEffect " + hashCode() + ", effect " + mEffect.getName() + "]";
    }
}
