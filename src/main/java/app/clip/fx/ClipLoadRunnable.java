/*
 * Main-thread task that tells TimelineTrack that its callback's controller has loaded a clip.
 */
package app.clip.fx;

public class ClipLoadRunnable implements Runnable {
    public final ClipLoadCallback callback;

    public ClipLoadRunnable(ClipLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        TimelineTrack.onClipLoaded(callback.controller);
    }
}
