/*
 * Bridges a segment preload to VideoIterator. On success it installs the segment as the next data
 * and records it as the pending segment. A released request instead flags the load as failed, so
 * nextSegment refuses to advance.
 */
package app.media.render;

import app.media.TimeSegment;

public class SetNextSegmentCallback implements CutLoader.SegmentListener {
    public final VideoIterator iterator;
    public final boolean loadSync;

    public SetNextSegmentCallback(VideoIterator iterator, boolean loadSync) {
        this.iterator = iterator;
        this.loadSync = loadSync;
    }

    @Override
    public void onRequestDone(CutLoader.SegmentRequest request) {
        // After stop the result is dropped, so no new data is built for a stopped iterator.
        if (VideoIterator.isStopped(iterator)) {
            return;
        }
        TimeSegment segment = request.segment;
        VideoIterator.setNextDataSegment(iterator, segment, loadSync);
        VideoIterator.setPendingSegment(iterator, segment);
        VideoIterator.logInfo("setNextSegment: start: %d end: %d END", 
                segment.getStartTime(), segment.getEndTime());
    }

    @Override
    public void onRequestReleased(CutLoader.SegmentRequest request) {
        VideoIterator.setNextSegmentLoadFailed(iterator, true);
    }
}
