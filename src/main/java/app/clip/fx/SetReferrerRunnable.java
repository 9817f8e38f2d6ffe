package app.clip.fx;

import android.view.View;

public class SetReferrerRunnable implements Runnable {
  public final TimelineTrack track;
  public final View view;

  public SetReferrerRunnable(TimelineTrack p_track, View p_view) {
    track = p_track;
    view = p_view;
  }

  @Override
  public void run() {
    // The referrer is set on the track's referrer target, using the unit found at the
    // view.
    TimelineTrack.getReferrerTarget(track).setUnit(TimelineTrack.getTrackClip(view));
  }
}
