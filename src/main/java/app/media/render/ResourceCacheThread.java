package app.media.render;

import android.util.Log;

import java.security.InvalidParameterException;

/**
 * Worker loop that takes segment requests from the owner's queue until a stop request arrives.
 */
public class ResourceCacheThread implements Runnable {

    public final ResourceCacheManager owner;

    public ResourceCacheThread(ResourceCacheManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {

        // The loop ends once the owner is marked idle, which happens here on a stop request.
        while (!owner.isThreadIdle()) {
            try {
                // Blocks until a request is queued.
                ResourceCacheManager.SegmentRequest request = owner.getRequestQueue().take();
                if (request.stopRequest) {
                    owner.setThreadIdle(true);
                    break;
                }
                try {
                    if (ResourceCacheManager.SegmentRequest.RequestType.PREPARE == request.type) {
                        owner.prepareSegmentOf(request.segment, request.resources);
                    } else if (ResourceCacheManager.SegmentRequest.RequestType.RELEASE == request.type) {
                        owner.releaseSegmentOf(request.segment, request);
                    } else if (ResourceCacheManager.SegmentRequest.RequestType.REFERENCE == request.type) {
                        owner.referenceSegmentOf(request.segment);
                    }
                    // Only requests with a listener get their done and failed flags set.
                    if (request.listener != null) {
                        request.failed = false;
                        request.done = true;
                        request.listener.onRequestDone(request);
                    }
                    request.handlers.clear();
                } catch (InvalidParameterException e) {
                    Log.e(ResourceCacheManager.getTag(), "", e);
                    if (request.listener != null) {
                        request.failed = true;
                        request.done = true;
                        request.listener.onRequestReleased(request);
                    }
                } catch (Exception e) {
                    Log.e(ResourceCacheManager.getTag(), "", e);
                    if (request.listener != null) {
                        request.failed = false;
                        request.done = true;
                        request.listener.onRequestReleased(request);
                    }
                }

            } catch (InterruptedException e) {
                owner.logErrorOf("PrepareThread(), Interrupted! (exception %s)", e.getMessage());
                // Restores the interrupt flag that take() cleared.
                Thread.currentThread().interrupt();
            }
        }
        owner.logDebugOf("ResourceCacheManager END");
    }
}
