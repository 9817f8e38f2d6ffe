/*
 * Wakes every thread waiting on the shared lock when a segment request finishes. Success and
 * failure notify identically, so waiters must read the request's done and failed flags themselves.
 */
package app.media.render;

public class WaitNotifyListener implements CutLoader.SegmentListener {

    public final Object lock;
    public final CutLoader renderer;

    public WaitNotifyListener(CutLoader renderer, Object lock) {
        this.renderer = renderer;
        this.lock = lock;
    }

    @Override
    public void onRequestDone(CutLoader.SegmentRequest segmentRequest) {
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    @Override
    public void onRequestReleased(CutLoader.SegmentRequest segmentRequest) {
        synchronized (lock) {
            lock.notifyAll();
        }
    }
}
