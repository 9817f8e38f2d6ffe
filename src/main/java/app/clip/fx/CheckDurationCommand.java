/*
 * Command wrapper that re-validates transition durations on a track; apply and revert make the
 * same call, so the check runs whenever history moves across this step in either direction.
 */
package app.clip.fx;

import app.timeline.command.Command;

public class CheckDurationCommand implements Command {

  public final VpTrack track;

  public CheckDurationCommand(VpTrack p_track) {
    track = p_track;
  }

  @Override
  public void apply() {
    VpTrack.checkValidDurationInTransitions(track);
  }

  @Override
  public void revert() {
    VpTrack.checkValidDurationInTransitions(track);
  }

  @Override
  public String toString() {
    return "C_checkValidDurationInTransitions";
  }
}
