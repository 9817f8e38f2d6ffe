/*
 * Does nothing when run. VideoListLoadRunnable passes it as the callback for a native ad load.
 */
package app.project.ui;

public class EmptyRunnable implements Runnable {
    public final VideoListLoadRunnable loadRunnable;

    public EmptyRunnable(VideoListLoadRunnable loadRunnable) {
        this.loadRunnable = loadRunnable;
    }

    @Override
    public void run() {

    }
}
