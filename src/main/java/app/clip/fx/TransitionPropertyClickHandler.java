/*
 * Resolves the clip behind a clicked VP track view and clears the session drag flag. It then
 * selects the view and binds the clip's incoming transition. If the activity is available, it also
 * opens the transition library for that transition and turns the duration control on or off.
 */
package app.clip.fx;

import android.view.View;

import app.editor.preview2.EditorPanel;
import app.timeline.Clip;
import app.timeline.Transition;

import com.torletro.powerdirector.EditorActivity;

/**
 * Click handler for attaching transition properties to the corresponding view.
 *
 * Selects the clip's incoming transition and opens the transition library for it.
 */
public class TransitionPropertyClickHandler extends VpTrack.EffectClickListener {

    public TransitionPropertyClickHandler(VpTrack track) {
        track.super();
        this.track = track;
    }

    @Override
    public void onSelected(View v) {
        // Throws ClassCastException if the view's unit is not a Clip. A view with no unit returns
        // early.
        final Clip clip     = (Clip) TimelineTrack.getUnit(v);
        if (clip == null)
            return;

        final EditorPanel session = track.sessionRef.get();
        if (session != null) {
            session.resetDragFlag();
        }
        // A null transition is still bound and passed to the library.
        final Transition tx = clip.getInTransition();

        VpTrack.getActiveEffect(track).selectView(v);
        VpTrack.getActiveEffect(track).bindTransition(tx);

        final EditorActivity editor = track.activityRef.get();
        if (editor != null) {
            editor.openTransitionLibrary(tx);
            // The duration control is on when there is no transition, or when
            // isDistortedOrWhipOrGlitch is false; a transition reporting true turns it off.
            editor.setTransitionDurationEnabled(tx == null || !tx.isDistortedOrWhipOrGlitch());
        }
    }

    public final VpTrack track;
}
