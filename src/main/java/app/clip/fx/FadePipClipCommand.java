/*
 * Undoable command that sets a PIP clip's fade-in and fade-out flags. The caller supplies both the
 * new and the previous flags, and revert() writes the previous pair back without reading the clip.
 */
package app.clip.fx;

import app.timeline.command.Command;
import app.timeline.MediaClip2;

public class FadePipClipCommand implements Command {
    public final TimelineTrack controller;
    public final MediaClip2 clip;
    public final boolean fadeOut;
    public final boolean fadeIn;
    public final boolean prevFadeIn;
    public final boolean prevFadeOut;

    public FadePipClipCommand(TimelineTrack controller, MediaClip2 clip, boolean fadeIn, boolean fadeOut,
                              boolean prevFadeIn, boolean prevFadeOut) {
        this.controller = controller;
        this.clip = clip;
        this.fadeIn = fadeIn;
        this.fadeOut = fadeOut;
        this.prevFadeIn = prevFadeIn;
        this.prevFadeOut = prevFadeOut;
    }

    @Override
    public void apply() {
        // Only the flags on the clip change; this command refreshes no view.
        clip.setNeedApplyFadeIn(fadeIn);
        clip.setNeedApplyFadeOut(fadeOut);
    }

    @Override
    public void revert() {
        clip.setNeedApplyFadeIn(prevFadeIn);
        clip.setNeedApplyFadeOut(prevFadeOut);
    }

    @Override
    public String toString() {
        return "C_applyFadePipClip";
    }
}
