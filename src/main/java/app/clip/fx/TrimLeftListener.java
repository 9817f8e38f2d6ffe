/*
 * Handles drags of a clip's left trim handle. onTrimMove and onTrimUpdate both pass the pending
 * offset through applyTrim. onTrimMove also posts an In TransitionEvent timed for the selected
 * view and returns the adjusted offset to the TrimView, while onTrimUpdate only moves the trim
 * position. onTrimEnd converts the final offset into a trim time, queues the left-bound change and
 * the trim into one CommandGroup, and commits that group.
 */
package app.clip.fx;

import android.util.Log;

import app.iap.TransitionEvent;
import app.editor.preview2.EditorPanel;
import app.timeline.command.CommandGroup;

import com.torletro.powerdirector.widget.TrimView;

public class TrimLeftListener implements TrimView.OnTrimListener {

  public final TimelineTrack track;

  public TrimLeftListener(TimelineTrack p_track) {
    track = p_track;
  }

  @Override
  public long onTrimMove(long p_pendingOffset, TrimView.Edge p_edge, TrimView p_trimView) {
    final long trimOffset = TimelineTrack.applyTrim(track, p_pendingOffset, p_edge, p_trimView);

    if (TimelineTrack.getSelectedView(track) != null) {
      // The event is built only when a view is selected, because timestampFor needs that view.
      final TransitionEvent event = new TransitionEvent(TimelineTrack.timestampFor(track, trimOffset, TimelineTrack.getSelectedView(track)), TransitionEvent.Direction.In);
      TimelineTrack.postTransitionEvent(track, trimOffset, event);
    }

    return trimOffset;
  }

  @Override
  public void onTrimUpdate(long p_pendingOffset, TrimView.Edge p_edge, TrimView p_trimView) {
    final long trimOffset = TimelineTrack.applyTrim(track, p_pendingOffset, p_edge, p_trimView);
    TimelineTrack.updateTrimPosition(track, trimOffset);
  }

  @Override
  public void onTrimEnd(long p_pendingOffset, TrimView.Edge p_edge, TrimView p_trimView) {
    if (TimelineTrack.getSelectedView(track) == null) {
      return;
    }

    // Pixel offset to unscaled units: 300 px at an inverse scale of 0.25 gives 75.0.
    // scaleToTimeline then maps that value for the editor, and getScale is applied back before
    // computeTrimTime; the cast to long truncates toward zero.
    final double viewOffset = (p_pendingOffset * track.scaler.getInverseScale());
    final EditorPanel editorPanel = track.sessionRef.get();
    // editorPanel is passed exactly as read, even when the reference returned null.
    final double physicalOffset = TimelineTrack.scaleToTimeline(track, editorPanel, viewOffset);
    long unitLeftTrimPos = p_trimView.computeTrimTime(p_edge, (long) (physicalOffset * track.scaler.getScale()));
    final CommandGroup bundle = new CommandGroup();
    if (TimelineTrack.getSelectedView(track) != null) {
      // A false result only logs a warning; the trim is still queued and the group committed.
      if (!TimelineTrack.applyLeftBound(track, bundle, TimelineTrack.getSelectedView(track), unitLeftTrimPos)) {
        Log.w(TimelineTrack.getLogTag(), "Something may be wrong while trim left bound of view.");
      }
      TimelineTrack.queueLeftTrim(track, bundle, TimelineTrack.getSelectedView(track));
    }
    TimelineTrack.commitCommands(track, bundle);
  }
}
