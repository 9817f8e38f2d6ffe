/*
 * Wakes every thread waiting on the shared lock whenever a segment request is released or done, so
 * waiters can recheck their condition.
 */
package app.audio.render;

import app.media.render.CutLoader;

public class PlaybackNotifier implements CutLoader.SegmentListener {
    public final AudioRenderer worker;
    public final Object lock;

    public PlaybackNotifier(AudioRenderer worker, Object lock) {
        this.worker = worker;
        this.lock = lock;
    }

    @Override
    public void onRequestReleased(CutLoader.SegmentRequest builder) {
        synchronized (lock) {
            // notifyAll requires holding the monitor, hence the synchronized block.
            lock.notifyAll();
        }
    }

    @Override
    public void onRequestDone(CutLoader.SegmentRequest builder) {
        synchronized (lock) {
            lock.notifyAll();
        }
    }
}
