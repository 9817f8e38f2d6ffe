package app.media.render;

/**
 * Wakes every thread waiting on the shared lock when a segment request finishes, whether it
 * completed or was released.
 */
public class WaitNotifyListener implements ResourceCacheManager.SegmentListener {

    public final Object lock;
    public final ResourceCacheManager renderer;

    public WaitNotifyListener(ResourceCacheManager renderer, Object lock) {
        this.renderer = renderer;
        this.lock = lock;
    }

    @Override
    public void onRequestDone(ResourceCacheManager.SegmentRequest segmentRequest) {
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    @Override
    public void onRequestReleased(ResourceCacheManager.SegmentRequest segmentRequest) {
        synchronized (lock) {
            lock.notifyAll();
        }
    }
}
