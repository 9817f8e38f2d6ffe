/*
 * Posted by ThumbnailLoadCallback to refresh the track's background on the main thread.
 */
package app.clip.fx;

public class RefreshBackgroundRunnable implements Runnable {
  public final ThumbnailLoadCallback callback;

  public RefreshBackgroundRunnable(ThumbnailLoadCallback p_callback) {
    callback = p_callback;
  }

  @Override
  public void run() {
    TimelineTrack.refreshBackground(callback.track);
  }
}
