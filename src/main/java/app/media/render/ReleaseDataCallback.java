/*
 * Completion listener for a segment release. When the loader reports the request done, it tears
 * down the segment's GL render objects and texture handlers, empties the segment data, and wakes
 * the thread blocked in VideoIterator.releaseData. A released request also wakes that thread, so
 * the waiter resumes on either outcome.
 */
package app.media.render;

import android.os.SystemClock;

import glfx.param.OesTexture;

public class ReleaseDataCallback implements CutLoader.SegmentListener {
    public final VideoIterator iterator;
    public final boolean skipDelay;
    public final VideoIterator.SegmentData data;

    public ReleaseDataCallback(VideoIterator iterator, boolean skipDelay, VideoIterator.SegmentData data) {
        this.iterator = iterator;
        this.skipDelay = skipDelay;
        this.data = data;
    }

    @Override
    public void onRequestDone(CutLoader.SegmentRequest request) {
        if (!skipDelay) {
            // The 5 ms pause happens only on the path where releaseData is blocked waiting for the
            // notify below.
            SystemClock.sleep(5);
        }
        if (VideoIterator.getRenderEngine(iterator) != null) {
            VideoIterator.logInfo("releaseData: destroyGLRendererObjList");
            VideoIterator.getRenderEngine(iterator).destroyRenderObjects(data.getRenderTargets(), false);
            VideoIterator.logInfo("releaseData: releaseOESHandler");
            // Handlers are released only when a request object is supplied, while the render
            // objects above are destroyed regardless.
            if(request != null) {
                for(OesTexture handler : request.handlers) {
                    VideoIterator.getRenderEngine(iterator).releaseOesHandler(handler, false);
                }
            }
            VideoIterator.logInfo("releaseData: releaseOESHandler END");
        }
        // This runs even without a render engine, so the pending cuts and render target list are
        // emptied on every completed release.
        data.releaseAll();

        VideoIterator.logInfo("releaseData: destroyGLRendererObjList END");
        VideoIterator.logInfo("releaseData: %d %d END", data.getSegment().getStartTime(), data.getSegment().getEndTime());

        synchronized (VideoIterator.getReleaseLock(iterator)) {
            VideoIterator.getReleaseLock(iterator).notify();
        }
    }

    @Override
    public void onRequestReleased(CutLoader.SegmentRequest request) {
        synchronized (VideoIterator.getReleaseLock(iterator)) {
            VideoIterator.getReleaseLock(iterator).notify();
        }
    }
}
