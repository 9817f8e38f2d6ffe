/*
 * Right-handle counterpart of TrimLeftListener. Moves pass the offset through applyTrim and post
 * an Out TransitionEvent for the selected view, and updates only move the trim position. onTrimEnd
 * turns the final offset into a trim time, then queues the right-bound change and the trim into
 * one CommandGroup and commits it.
 */
package app.clip.fx;

import android.util.Log;

import app.iap.TransitionEvent;
import app.editor.preview2.EditorPanel;
import app.timeline.command.CommandGroup;
import app.ui.dialog.ZoomController;

import com.torletro.powerdirector.widget.TrimView;

public class TrimRightListener implements TrimView.OnTrimListener {

  public final TimelineTrack track;

  public TrimRightListener(TimelineTrack p_track) {
    track = p_track;
  }

  @Override
  public long onTrimMove(long p_pendingOffset, TrimView.Edge p_edge, TrimView p_trimView) {
    final long trimOffset = TimelineTrack.applyTrim(track, p_pendingOffset, p_edge, p_trimView);

    if (TimelineTrack.getSelectedView(track) != null) {
      final TransitionEvent event = new TransitionEvent(TimelineTrack.timestampFor(track, trimOffset, TimelineTrack.getSelectedView(track)), TransitionEvent.Direction.Out);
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
    final ZoomController scaler = track.scaler;
    // Unlike the left listener, the guard here is on the zoom scaler rather than on a selected
    // view; with no selected view, an empty group is still committed.
    if (scaler == null) {
      return;
    }

    // Same conversion as the left edge: 300 px at an inverse scale of 0.25 gives 75.0, which then
    // goes through scaleToTimeline and back through getScale before the long cast truncates it.
    final double viewOffset = (p_pendingOffset * scaler.getInverseScale());
    final EditorPanel editorPanel = track.sessionRef.get();
    final double physicalOffset = TimelineTrack.scaleToTimeline(track, editorPanel, viewOffset);
    final long unitRightTrimPos = p_trimView.computeTrimTime(p_edge, (long) (track.scaler.getScale() * physicalOffset));
    final CommandGroup bundle = new CommandGroup();
    if (TimelineTrack.getSelectedView(track) != null) {
      // A false result only logs; the trim is still queued and committed with the group.
      if (!TimelineTrack.applyRightBound(track, bundle, TimelineTrack.getSelectedView(track), unitRightTrimPos)) {
        Log.w(TimelineTrack.getLogTag(), "Something may be wrong while trim right bound of view.");
      }
      TimelineTrack.queueRightTrim(track, bundle, TimelineTrack.getSelectedView(track));
    }
    TimelineTrack.commitCommands(track, bundle);
  }
}
