/*
 * Event-bus subscriber that schedules a background refresh on the main thread for any event whose
 * data does not match the track's current state; matching data is ignored.
 */
package app.clip.fx;

import app.editor.EventBus;

import com.torletro.powerdirector.App;

public class ThumbnailLoadCallback extends EventBus.Subscriber {

  public final TimelineTrack track;
  public ThumbnailLoadCallback(TimelineTrack p_track, EventBus.EventType p_type) {
    super(p_type);
    track = p_track;
  }

  @Override
  public void onEvent(Object data) {
    if (track.state.matchesData(data)) {
      return;
    }

    App.runOnMainThread(new RefreshBackgroundRunnable(this));
  }
}
