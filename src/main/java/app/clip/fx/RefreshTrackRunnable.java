/*
 * Posted by TrackLoadCallback to reset the track's selection on the main thread.
 */
package app.clip.fx;

public class RefreshTrackRunnable implements Runnable {
  public final TrackLoadCallback callback;

  public RefreshTrackRunnable(TrackLoadCallback p_callback) {
    callback = p_callback;
  }

  @Override
  public void run() {
    TimelineTrack.resetSelection(callback.track);
  }
}
