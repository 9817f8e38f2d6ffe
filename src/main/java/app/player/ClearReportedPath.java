/*
 * Posted 5000 ms after a missing-resource toast; removing the path from the adapter's reported set
 * lets the next error for that path toast again.
 */
package app.player;

public class ClearReportedPath implements Runnable {

    public final PlaybackController.ListenerAdapter owner;

    public final String path;

    public ClearReportedPath(PlaybackController.ListenerAdapter owner, String path) {
        this.owner = owner;
        this.path = path;
    }

    @Override
    public void run() {
        owner.reportedPaths.remove(path);
    }
}
