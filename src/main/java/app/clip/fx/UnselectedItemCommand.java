/*
 * Command whose apply calls the track's onAfterSelect; revert does nothing, so undo leaves the
 * track as it is and redo runs the call again.
 */
package app.clip.fx;

import app.timeline.command.Command;

public class UnselectedItemCommand implements Command {

  public final VpTrack track;
  public UnselectedItemCommand(VpTrack p_track) {
    track = p_track;
  }

  @Override
  public void apply() {
    track.onAfterSelect();
  }

  @Override
  public void revert() {
  }

  @Override
  public String toString() {
    return "C_customizedUnSelectedItem";
  }
}
