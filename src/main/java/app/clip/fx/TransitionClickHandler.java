package app.clip.fx;

import android.view.View;

import app.editor.preview2.EditorPanel;
import app.timeline.Clip;
import app.timeline.Transition;

import com.torletro.powerdirector.EditorActivity;

/**
 * Handles clicks on a clip of the VP track by selecting its outgoing
 * transition and opening the transition library for it.
 */
public class TransitionClickHandler extends VpTrack.EffectClickListener {

    /**
     * Creates a handler for VP track transitions.
     *
     * @param track the owning VP track
     */
    public TransitionClickHandler(VpTrack track) {
        track.super();
        this.track = track;
    }

    @Override
    public void onSelected(View v) {
        final Clip clip     = (Clip) TimelineTrack.getUnit(v);
        if (clip == null)
            return;

        final EditorPanel session = track.sessionRef.get();
        if (session != null) {
            session.resetDragFlag();
        }
        // The outgoing transition may be null; it is still bound and passed to the library.
        final Transition tx = clip.getOutTransition();

        VpTrack.getActiveEffect(track).selectView(v);
        VpTrack.getActiveEffect(track).bindTransition(tx);

        final EditorActivity editor = track.activityRef.get();
        if (editor != null) {
            editor.openTransitionLibrary(tx);
            // Duration editing stays enabled when there is no transition. It is disabled only for
            // distorted, whip or glitch transitions.
            editor.setTransitionDurationEnabled(tx == null || !tx.isDistortedOrWhipOrGlitch());
        }
    }

    public final VpTrack track;
}
