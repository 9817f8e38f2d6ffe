/*
 * An undoable step that moves a PIP clip between two saved states. apply writes the first set of
 * transform, canvas, opacity and flip, and revert writes the second. PipStateListener passes the
 * new values first and the old ones second, so apply makes the edit and revert restores the
 * earlier state.
 */
package app.editor.preview2;

import app.timeline.command.CommandGroup;
import app.timeline.CanvasSettings;
import app.timeline.ClipTransform;
import app.timeline.MediaClip2;

public class PipApplyAction extends CommandGroup {

    public final PipStateListener owner;
    public final MediaClip2 clip;

    public final ClipTransform startTransform;
    public final CanvasSettings startColor;
    public final float startAlpha;
    public final boolean startFlipped;

    public final ClipTransform endTransform;
    public final CanvasSettings endColor;
    public final float endAlpha;
    public final boolean endFlipped;


    public PipApplyAction(PipStateListener owner, MediaClip2 clip, ClipTransform transform1, CanvasSettings color1, float alpha1, boolean flipped1, ClipTransform transform2, CanvasSettings color2, float alpha2, boolean flipped2) {
        this.owner = owner;
        this.clip = clip;
        this.startTransform = transform1;
        this.startColor = color1;
        this.startAlpha = alpha1;
        this.startFlipped = flipped1;
        this.endTransform = transform2;
        this.endColor = color2;
        this.endAlpha = alpha2;
        this.endFlipped = flipped2;
    }

    @Override
    public void apply() {
        applyState(startTransform, startColor, startAlpha, startFlipped);
    }

    @Override
    public void revert() {
        applyState(endTransform, endColor, endAlpha, endFlipped);
    }


    /**
     * Writes the transform as the clip's first PIP, then the canvas and opacity. The flip goes to
     * the listener's timeline unit as user rotate 2 when flipped, or 0 otherwise.
     */
    public final void applyState(ClipTransform transform, CanvasSettings color, float alpha, boolean flipped) {
        clip.setFirstPip(transform);
        clip.setCanvas(color);
        clip.setOpacity(alpha);

        owner.unit.setUserRotate(flipped ? 2 : 0);
    }

}
