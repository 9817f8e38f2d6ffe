/*
 * Wraps a transition change on a VP track as an undoable command. apply places firstTx between
 * firstView and secondView. revert makes up to two calls instead: secondTx between firstView and
 * thirdView, and thirdTx between fourthView and secondView. All eight values are fixed at
 * construction, so every apply and revert repeats the same calls.
 */
package app.clip.fx;

import com.torletro.powerdirector.widget.TLClipView;

import app.timeline.command.Command;
import app.timeline.Transition;

public class AddTextEffectCommand implements Command {

    public AddTextEffectCommand(VpTrack track, Transition firstTx, TLClipView firstView,
                         TLClipView secondView, Transition secondTx,
                         TLClipView thirdView, Transition thirdTx,
                         TLClipView fourthView) {
        this.track = track;
        this.firstTx = firstTx;
        this.firstView = firstView;
        this.secondView = secondView;
        this.secondTx = secondTx;
        this.thirdView = thirdView;
        this.thirdTx = thirdTx;
        this.fourthView = fourthView;
    }

    @Override
    public void apply() {
        track.setTransitionBetween(firstTx, firstView, secondView);
    }

    @Override
    public void revert() {
        // A null secondTx skips this call, and the thirdTx call below is still made.
        if (secondTx != null) {
            track.setTransitionBetween(secondTx, firstView, thirdView);
        }
        // This call also stands alone: a null thirdTx skips it even when secondTx was applied.
        if (thirdTx != null) {
            track.setTransitionBetween(thirdTx, fourthView, secondView);
        }
    }

    @Override
    public String toString() {
        return "C_addTXIfNeeded";
    }

    public final VpTrack track;
    public final Transition  firstTx;
    public final TLClipView                    firstView;
    public final TLClipView secondView;
    public final Transition                    secondTx;
    public final TLClipView thirdView;
    public final Transition                    thirdTx;
    public final TLClipView fourthView;
}
