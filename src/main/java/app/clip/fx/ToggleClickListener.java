/*
 * Click handler that ignores which view was clicked and passes the track to
 * TimelineTrack.notifyUnselectedOf.
 */
package app.clip.fx;

import android.view.View;

public class ToggleClickListener implements View.OnClickListener {
  public final TimelineTrack track;

  public ToggleClickListener(TimelineTrack p_track) {
    track = p_track;
  }

  @Override
  public void onClick(View v) {
    TimelineTrack.notifyUnselectedOf(track);
  }
}
