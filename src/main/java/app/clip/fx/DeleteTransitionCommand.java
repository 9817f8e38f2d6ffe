/*
 * Undoable command for a transition removal between clip views. apply calls setTransitionBetweenOf
 * with transitionA and the first pair of views. revert re-applies each stored transition that is
 * not null: first transitionB between viewA and viewC, then transitionA between viewD and viewB.
 */
package app.clip.fx;

import app.timeline.command.Command;
import app.timeline.Transition;

import com.torletro.powerdirector.widget.TLClipView;

public class DeleteTransitionCommand implements Command {

  public final VpTrack track;
  public final Transition transitionA;
  /**
   * viewA and viewB come from the first transition-view and clip-view arguments.
   */
  public final TLClipView viewA, viewB;
  public final Transition transitionB;
  /**
   * viewC and viewD come from the second pair of arguments and are only read by revert.
   */
  public final TLClipView viewC, viewD;

  public DeleteTransitionCommand(VpTrack p_track,
                          Transition p_transition1,
                          TLClipView p_transitionView1,
                          TLClipView p_clipView1,
                          Transition p_transition2,
                          TLClipView p_transitionView2,
                          TLClipView p_clipView2) {

    track = p_track;
    transitionA = p_transition1;
    viewA = p_transitionView1;
    viewB = p_clipView1;
    transitionB = p_transition2;
    viewC = p_transitionView2;
    viewD = p_clipView2;
  }

  @Override
  public void apply() {
    VpTrack.setTransitionBetweenOf(track, transitionA, viewA, viewB);
  }

  @Override
  public void revert() {
    if (transitionB != null) {
      track.applyTransition(transitionB, viewA, viewC);
    }
    if (transitionA != null) {
      track.applyTransition(transitionA, viewD, viewB);
    }
  }

  @Override
  public String toString() {
    return "C_deleteTransitionEffect";
  }
}
