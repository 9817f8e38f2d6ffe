/*
 * Posted by ThumbnailExtractCallback.applyBitmap once extraction completes; it turns the last
 * received frame into the host's repeating background and then releases it.
 */
package app.clip.fx;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import app.iap.BitmapUtil;

import com.torletro.powerdirector.App;

public class ApplyThumbnailRunnable implements Runnable {
  public final ThumbnailExtractCallback callback;

  public ApplyThumbnailRunnable(ThumbnailExtractCallback p_callback) {
    callback = p_callback;
  }

  @Override
  public void run() {
    // The rotation argument is 0 here, unlike ThumbnailDrawCallback, which passes
    // exifToDegrees(rotation); the target size is the thumb height.
    final Bitmap scaledBitmap = BitmapUtil.scaleBitmap(callback.pendingBitmap, 0, callback.thumbHeight);
    final BitmapDrawable bgDrawable = new BitmapDrawable(App.getAppResources(), scaledBitmap);
    callback.host.setBackgroundTileRepeat(bgDrawable);
    callback.pendingBitmap = null;
  }
}
