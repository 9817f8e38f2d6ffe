/*
 * Undoable rotation change for a clip view: apply sets (362 - originRotation) mod 360, so 0 gives
 * 2 and 90 gives 272, and revert puts originRotation back.
 */
package app.clip.fx;

import android.view.View;

import app.timeline.command.Command;

public class FlipClipCommand implements Command {

  public final TimelineTrack track;
  public final View targetView;
  public final int originRotation;

  public FlipClipCommand(TimelineTrack p_track, View p_targetView, int p_originRotation) {
    track = p_track;
    targetView = p_targetView;
    originRotation = p_originRotation;
  }

  @Override
  public void apply() {
    // Adding 360 keeps the left operand of % non-negative for originRotation up to 362, since
    // Java's % keeps the sign of the dividend.
    track.setRotation(targetView, (360 + 2 - originRotation) % 360);
  }

  @Override
  public void revert() {
    track.setRotation(targetView, originRotation);
  }

  @Override
  public String toString() {
    return "C_flipClip";
  }
}
