/*
 * Main-thread step that replaces a host's thumbnail images with a new set of bitmaps. It then
 * writes the plain clip name into the text views registered under the listener's cache key and
 * drops that registration. UpdatePercentTextRunnable writes progress into the same views, so once
 * this has run, later progress updates find nothing under the key.
 */
package app.clip.fx;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torletro.powerdirector.App;

import java.util.List;

public class RebuildThumbnailsRunnable implements Runnable {
  public final ThumbnailLoadListener listener;
  public final List<Bitmap> bitmaps;

  public RebuildThumbnailsRunnable(ThumbnailLoadListener p_listener, List<Bitmap> p_bitmaps) {
    listener = p_listener;
    bitmaps = p_bitmaps;
  }

  @Override
  public void run() {
    if (listener.thumbnailHost.getChildCount() > 0) {
      listener.thumbnailHost.removeAllViews();
    }
    for (final Bitmap bitmap : bitmaps) {
      ImageView imageView = new ImageView(App.getAppContext());
      // Zero width plus a weight equal to the bitmap's pixel width shares the host width in
      // proportion; e.g. bitmaps 100 and 50 px wide get two thirds and one third.
      LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
      layoutParams.weight = bitmap.getWidth();
      imageView.setLayoutParams(layoutParams);
      imageView.setScaleType(ImageView.ScaleType.FIT_XY);
      imageView.setImageBitmap(bitmap);
      listener.thumbnailHost.addView(imageView);
    }

    final List<TextView> textViews = AudioClipUnit.getWaveformViews(listener.owner).get(listener.cacheKey);
    if (textViews != null) {
      for (TextView view : textViews) {
        view.setText(listener.clipName);
      }
      // The list is emptied and the key is mapped to null, so the next lookup returns null and
      // both runnables skip their text loops.
      textViews.clear();
      AudioClipUnit.getWaveformViews(listener.owner).put(listener.cacheKey, null);
    }
  }
}
