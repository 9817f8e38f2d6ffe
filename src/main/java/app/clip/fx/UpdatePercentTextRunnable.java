/*
 * Main-thread progress update that writes "<percent>% <clip name>" into every text view registered
 * under the listener's cache key, e.g. 42 and "Intro" give "42% Intro"; once
 * RebuildThumbnailsRunnable maps the key to null, it does nothing.
 */
package app.clip.fx;

import android.widget.TextView;

import java.util.List;

public class UpdatePercentTextRunnable implements Runnable {

  public final ThumbnailLoadListener listener;
  public final int percent;

  public UpdatePercentTextRunnable(ThumbnailLoadListener p_listener, int p_progress) {
    listener = p_listener;
    percent = p_progress;
  }

  @Override
  public void run() {
    List<TextView> textViews = AudioClipUnit.getWaveformViews(listener.owner).get(listener.cacheKey);
    if (textViews != null) {
      for (TextView view : textViews) {
        view.setText(percent + "% " + listener.clipName);
      }
    }
  }
}
