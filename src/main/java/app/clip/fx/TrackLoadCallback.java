/*
 * Event-bus subscriber that, for every event and regardless of its data, posts a selection reset
 * of its track to the main thread.
 */
package app.clip.fx;

import app.editor.EventBus;

import com.torletro.powerdirector.App;

public class TrackLoadCallback extends EventBus.Subscriber {

  public final TimelineTrack track;
  public TrackLoadCallback(TimelineTrack p_track, EventBus.EventType p_type) {
    super(p_type);
    track = p_track;
  }

  @Override
  public void onEvent(Object data) {
    App.runOnMainThread(new RefreshTrackRunnable(this));
  }
}
