/*
 * Posted by ThumbnailDrawCallback.onError to fall back to tiling the highlight drawable across the
 * host.
 */
package app.clip.fx;

public class ResetBackgroundRunnable implements Runnable {
  public final ThumbnailDrawCallback callback;

  public ResetBackgroundRunnable(ThumbnailDrawCallback p_callback) {
    callback = p_callback;
  }

  @Override
  public void run() {
    callback.host.setBackgroundTileRepeat(TimelineTrack.HIGHLIGHT_DRAWABLE);
  }
}
