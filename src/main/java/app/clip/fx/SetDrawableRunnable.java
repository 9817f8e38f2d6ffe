/*
 * Carries the drawable built in ThumbnailDrawCallback.onFrame to the main thread, where it is
 * tiled as the host's background.
 */
package app.clip.fx;

import android.graphics.drawable.Drawable;

public class SetDrawableRunnable implements Runnable {

  public final ThumbnailDrawCallback callback;
  public final Drawable drawable;
  public SetDrawableRunnable(ThumbnailDrawCallback p_callback, Drawable p_drawable) {
    callback = p_callback;
    drawable = p_drawable;
  }

  @Override
  public void run() {
    callback.host.setBackgroundTileRepeat(drawable);
  }
}
