/*
 * Worker loop that takes segment requests one at a time from the owning CutLoader's blocking queue
 * and runs prepare, release or reference work for each. When a request has a listener, done and
 * failed are set first, then the listener gets onRequestDone on success or onRequestReleased on
 * failure. A stop request or an interrupt ends the loop; otherwise take() blocks until the next
 * request.
 */
package app.media.render;

import android.util.Log;

import java.security.InvalidParameterException;

public class ResourceCacheThread implements Runnable {

    public final CutLoader owner;

    public ResourceCacheThread(CutLoader owner) {
        this.owner = owner;
    }

    @Override
    public void run() {

        // The loop ends once the owner is marked idle, which happens here on a stop request, or
        // when the thread is interrupted.
        while (!CutLoader.isThreadIdle(owner)) {
            try {
                CutLoader.SegmentRequest request = CutLoader.getRequestQueue(owner).take();
                if (request.stopRequest) {
                    // Sets the flag the loop condition reads; requests queued behind the stop
                    // request are never taken.
                    CutLoader.setThreadIdle(owner, true);
                    break;
                }
                try {
                    // A request whose type matches none of the three still counts as done and
                    // reaches onRequestDone.
                    if (CutLoader.SegmentRequest.RequestType.PREPARE == request.type) {
                        CutLoader.prepareSegmentOf(owner, request.segment, request.resources);
                    } else if (CutLoader.SegmentRequest.RequestType.RELEASE == request.type) {
                        CutLoader.releaseSegmentOf(owner, request.segment, request);
                    } else if (CutLoader.SegmentRequest.RequestType.REFERENCE == request.type) {
                        CutLoader.referenceSegmentOf(owner, request.segment);
                    }
                    if (request.listener != null) {
                        request.failed = false;
                        request.done = true;
                        request.listener.onRequestDone(request);
                    }
                    // Cleared only on success; a failed request keeps its handlers.
                    request.handlers.clear();
                } catch (InvalidParameterException e) {
                    Log.e(CutLoader.getTag(), "", e);
                    if (request.listener != null) {
                        request.failed = true;
                        request.done = true;
                        request.listener.onRequestReleased(request);
                    }
                } catch (Exception e) {
                    Log.e(CutLoader.getTag(), "", e);
                    if (request.listener != null) {
                        request.failed = true;
                        request.done = true;
                        request.listener.onRequestReleased(request);
                    }
                }

            } catch (InterruptedException e) {
                CutLoader.logErrorOf(owner, "PrepareThread(), Interrupted! (exception %s)", e.getMessage());
                // take() clears the interrupt status when it throws, so it is restored before
                // leaving; the idle flag stays unset on this path.
                Thread.currentThread().interrupt();
                break;
            }
        }
        CutLoader.logDebugOf(owner, "CutLoader END");
    }
}
