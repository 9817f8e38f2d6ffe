/*
 * Runs on the main thread for each extracted frame and appends it as an ImageView to the host's
 * thumbnail strip.
 */
package app.clip.fx;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class AddThumbnailRunnable implements Runnable {
  public final ThumbnailExtractCallback callback;

  public final Bitmap bitmap;

  public AddThumbnailRunnable(ThumbnailExtractCallback p_callback, Bitmap bitmap) {
    callback = p_callback;
    this.bitmap = bitmap;
  }

  @Override
  public void run() {
    ImageView imageView = new ImageView(callback.host.getContext());
    // Keeps the frame's aspect ratio at the track height, computing in float and truncating:
    // thumbHeight 60 with a 160x90 frame gives 106.67, stored as 106.
    final int scaledWidth = (int) (callback.thumbHeight * 1.0f * bitmap.getWidth() / bitmap.getHeight());
    imageView.setLayoutParams(new LinearLayout.LayoutParams(scaledWidth, LinearLayout.LayoutParams.MATCH_PARENT));
    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    imageView.setImageBitmap(bitmap);
    callback.host.addClipView(imageView);
  }
}
