/*
 * Undoable swap of the media clip held by a TrackClip. apply puts oldEffect, a TextClip, into it
 * and revert puts newEffect back. Both rebind the view through the PipTimelineController so the
 * view shows the current clip.
 */
package app.clip.fx;

import android.view.View;

import app.timeline.command.CommandGroup;
import app.timeline.MediaClip;
import app.timeline.TextClip;
import app.timeline.TrackClip;

// Command
public class UpdateClipEffectCommand extends CommandGroup {
    public final PipTimelineController host;
    public final TrackClip clip;
    public final TextClip oldEffect;
    public final MediaClip newEffect;
    public final View view;

    public UpdateClipEffectCommand(PipTimelineController host, TrackClip clip, TextClip oldEffect, View view, MediaClip newEffect) {
        this.host = host;
        this.clip = clip;
        this.oldEffect = oldEffect;
        this.view = view;
        this.newEffect = newEffect;
    }

    @Override
    public void apply() {
        this.clip.setTimelineClip(this.oldEffect);
        host.bindView(view);
    }

    @Override
    public void revert() {
        this.clip.setTimelineClip(this.newEffect);
        host.bindView(view);
    }

    @Override
    public String toString() {
        return "C_updateTimelineClipEffect";
    }
}
