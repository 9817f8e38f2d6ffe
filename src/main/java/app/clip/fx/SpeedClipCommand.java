/*
 * Undoable change of a clip's speed on a VpTrack. apply installs undoEffect and undoSpeedFlag, and
 * revert installs redoEffect and redoSpeedFlag. Each direction always sets the TrackClip's mute
 * flag. Only when refreshView is true does it also apply the speed config to the view and rebind
 * it, so with refreshView false only the mute flag changes. speedEffect is read only by toString,
 * which reports its duration in microseconds.
 */
package app.clip.fx;

import android.view.View;

import app.timeline.command.CommandGroup;
import app.timeline.Clip;
import app.timeline.SpeedConfig;
import app.timeline.TrackClip;

// Command
public class SpeedClipCommand extends CommandGroup {
    public final VpTrack timeline;
    public final View clipView;

    public final SpeedConfig undoEffect;
    public final SpeedConfig redoEffect;

    public final TrackClip speedUnit;
    public final Clip speedEffect;

    public final boolean undoSpeedFlag;
    public final boolean redoSpeedFlag;
    public final boolean refreshView;

    public SpeedClipCommand(VpTrack timeline, boolean refreshView, View clipView,
                     SpeedConfig undoEffect,
                     TrackClip speedUnit, boolean undoSpeedFlag,
                     SpeedConfig redoEffect,
                     boolean redoSpeedFlag, Clip speedEffect) {
        this.timeline = timeline;
        this.refreshView = refreshView;
        this.clipView = clipView;
        this.undoEffect = undoEffect;
        this.speedUnit = speedUnit;
        this.undoSpeedFlag = undoSpeedFlag;
        this.redoEffect = redoEffect;
        this.redoSpeedFlag = redoSpeedFlag;
        this.speedEffect = speedEffect;
    }

    @Override
    public void apply() {
        if (refreshView) {
            timeline.applySpeedControl(this.clipView, undoEffect);
            // Rebinding after the config change lets bindView redraw the clip with the new speed.
            timeline.bindView(clipView);
        }

        this.speedUnit.setMute(undoSpeedFlag);
    }

    @Override
    public void revert() {
        if (refreshView) {
            this.timeline.applySpeedControl(this.clipView, redoEffect);
            timeline.bindView(clipView);
        }

        this.speedUnit.setMute(redoSpeedFlag);
    }

    @Override
    public String toString() {
        return "C_updateTimelineClipSpeed: " + speedEffect.getDurationUs();
    }
}
