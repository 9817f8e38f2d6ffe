/*
 * An undoable volume edit for one timeline unit that holds two complete settings. apply writes the
 * left group and revert writes the right group, each as a mute flag, volume, and fade-in and
 * fade-out durations. toString gives a fixed name for the action.
 */
package app.editor.preview2;

import app.timeline.command.CommandGroup;
import app.timeline.TrackClip;

public class VolumeSettingAction extends CommandGroup {

    public final EditorPanel timeline;
    public final TrackClip unit;

    public final boolean leftEnabled;
    public final float leftVolume;
    public final long leftFadeIn;
    public final long leftFadeOut;

    public final boolean rightEnabled;
    public final float rightVolume;
    public final long rightFadeIn;
    public final long rightFadeOut;


    public VolumeSettingAction(EditorPanel timeline, TrackClip unit, boolean leftEnabled, float leftVolume, long leftFadeIn, long leftFadeOut, boolean rightEnabled, float rightVolume, long rightFadeIn, long rightFadeOut) {
        this.timeline = timeline;
        this.unit = unit;
        this.leftEnabled = leftEnabled;
        this.leftVolume = leftVolume;
        this.leftFadeIn = leftFadeIn;
        this.leftFadeOut = leftFadeOut;
        this.rightEnabled = rightEnabled;
        this.rightVolume = rightVolume;
        this.rightFadeIn = rightFadeIn;
        this.rightFadeOut = rightFadeOut;
    }

    /**
     * Both directions call the same setters in the same order, so apply followed by revert leaves
     * the unit holding exactly the right-hand values.
     */
    @Override
    public void apply() {
        unit.setMute(leftEnabled);

        unit.setVolume(leftVolume);

        unit.setFadeInDurationUs(leftFadeIn);
        unit.setFadeOutDurationUs(leftFadeOut);
    }

    @Override
    public void revert() {
        unit.setMute(rightEnabled);

        unit.setVolume(rightVolume);

        unit.setFadeInDurationUs(rightFadeIn);
        unit.setFadeOutDurationUs(rightFadeOut);
    }

    @Override
    public String toString() {
        return "updateTimelineUnitVolumeSetting";
    }

}
