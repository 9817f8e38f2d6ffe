/*
 * Undoable change of a clip's stabilization setting on a VpTrack. apply installs undoEffect and
 * revert installs redoEffect, each followed by bindView so the view redraws. Both directions
 * depend on refreshView, so with refreshView false applying or reverting changes nothing.
 */
package app.clip.fx;

import android.view.View;

import app.timeline.command.CommandGroup;
import app.timeline.CutConfig;

// Command
public class StabilizeClipCommand extends CommandGroup {
    public final VpTrack timeline;
    public final View clipView;

    public final CutConfig undoEffect;
    public final CutConfig redoEffect;

    public final boolean refreshView;

    public StabilizeClipCommand(VpTrack timeline, boolean refreshView, View clipView,
                         CutConfig undoEffect,
                         CutConfig redoEffect) {
        this.timeline = timeline;
        this.refreshView = refreshView;
        this.clipView = clipView;
        this.undoEffect = undoEffect;
        this.redoEffect = redoEffect;
    }

    @Override
    public void apply() {
        if (refreshView) {
            timeline.applyStabilization(this.clipView, undoEffect);
            timeline.bindView(clipView);
        }
    }

    @Override
    public void revert() {
        if (refreshView) {
            this.timeline.applyStabilization(this.clipView, redoEffect);
            timeline.bindView(clipView);
        }
    }

    @Override
    public String toString() {
        return "C_updateTimelineClipStabilize";
    }
}
