/*
 * Click handler that toggles a clip's selection: clicking another clip, or the selected clip while
 * its view is not marked selected, selects it at the playback position.
 */
package app.clip.fx;

import android.view.View;

import app.editor.preview2.EditorPanel;

public class ClipSelectClickListener implements View.OnClickListener {
  public final TimelineTrack track;

  public ClipSelectClickListener(TimelineTrack p_track) {
    track = p_track;
  }

  @Override
  public void onClick(View v) {
    final boolean didSelectOther = v == TimelineTrack.getSelectedView(track) && !v.isSelected() || v != TimelineTrack.getSelectedView(track);
    if (didSelectOther) {
      // sessionRef.get() can give null, and then the click changes nothing.
      final EditorPanel editor = track.sessionRef.get();
      if (editor != null) {
        TimelineTrack.selectClipView(track, v, editor.getPlaybackPosition(), false);
      }
    } else {
      // Reached only when v is the selected view and already marked selected.
      v.setSelected(false);
      track.deselect();
    }
  }
}
