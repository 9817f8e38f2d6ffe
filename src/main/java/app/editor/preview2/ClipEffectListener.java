/*
 * Relays two kinds of blending change from the blending panel to a picture-in-picture timeline
 * controller for one timeline clip. Each handler pauses playback through the editor activity,
 * applies the change through the controller and refreshes the timeline layout. Only the first
 * handler keeps the playhead within the clip afterwards.
 */
package app.editor.preview2;

import android.view.View;

import app.clip.fx.PipTimelineController;
import app.timeline.ClipTransform;
import app.timeline.EffectWrapper;
import app.timeline.TrackClip;

import com.torletro.powerdirector.EditorActivity;

public class ClipEffectListener implements BlendingPanel.BlendingListener {

    public final EditorPanel owner;
    public final TrackClip clip;

    public ClipEffectListener(EditorPanel owner, TrackClip clip) {

        this.owner = owner;
        this.clip = clip;
    }

    @Override
    public void onBlendingChanged(final View anchor,
                             final PipTimelineController context,
                             final EffectWrapper effect,
                             final float duration) {
        // Playback is paused before the change is applied, so the player does not keep running
        // while the effect is replaced.
        EditorActivity.pausePlayback(this.owner.editorActivity);
        context.applyEffect(anchor, effect, duration);
        // In case the current time is past the clip's end point, seek back to the end point.
        if (EditorPanel.playbackClockOf(this.owner).getPlayheadTime() > this.clip.getEndUs()) {
            // For example, with the playhead at 5,200,000 µs and the clip ending at 5,000,000 µs,
            // the editor seeks to 5,000,000.
            this.owner.seekTo(this.clip.getEndUs());
        }
        this.owner.editorActivity.refreshTimelineLayout();
    }

    @Override
    public void onBlendingChanged(final View anchor,
                                         final PipTimelineController context,
                                         final EffectWrapper effect,
                                         final float duration,
                                         final ClipTransform transform,
                                         final EffectWrapper alpha,
                                         final float opacity) {
        // This overload refreshes the layout before it pauses and applies the change, and it never
        // checks the playhead against the clip end.
        this.owner.editorActivity.refreshTimelineLayout();
        EditorActivity.pausePlayback(this.owner.editorActivity);
        context.applyEffectChange(anchor, effect, duration, transform, alpha, opacity);
    }
}
