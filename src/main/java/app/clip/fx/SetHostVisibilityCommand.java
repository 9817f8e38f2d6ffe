/*
 * Undoable visibility change for the child with id target inside host. apply passes
 * originalVisibility to setChildVisibilityById and revert passes its negation, so undo always
 * flips whatever apply set.
 */
package app.clip.fx;

import android.view.ViewGroup;

import app.timeline.command.Command;

public class SetHostVisibilityCommand implements Command {

  public final ViewGroup host;
  public final int target;
  public final boolean originalVisibility;
  public SetHostVisibilityCommand(ViewGroup p_host, int p_target, boolean p_originalVisibility) {
    host = p_host;
    target = p_target;
    originalVisibility = p_originalVisibility;
  }

  @Override
  public void apply() {
    VpTrack.setChildVisibilityById(host, target, originalVisibility);
  }

  @Override
  public void revert() {
    VpTrack.setChildVisibilityById(host, target, !originalVisibility);
  }

  @Override
  public String toString() {
    return "C_setHostVisibility";
  }
}
