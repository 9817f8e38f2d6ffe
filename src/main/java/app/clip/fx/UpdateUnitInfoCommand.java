/*
 * Undoable trim command that moves a clip's in point and resizes its timeline unit to match. The
 * constructor snapshots the unit's begin, end and fades plus two clip values. apply() may move the
 * begin, then trims the clip, recomputes the end and redraws the view. revert() writes the
 * snapshot back.
 */
package app.clip.fx;

import android.view.View;

import app.timeline.command.Command;
import app.timeline.MediaClip;
import app.timeline.MediaClip2;
import app.timeline.TrackClip;

public class UpdateUnitInfoCommand implements Command {
    public final TimelineTrack controller;
    public final TrackClip unit;
    public final MediaClip clip;
    public final long oldStart;
    public final long oldEnd;
    public final long oldClipStart;
    public final long oldClipEnd;
    public final long oldFadeIn;

    public final boolean keepEnd;
    /**
     * Holds the constructor's start argument, used as the new in time or, for animated images, as
     * the amount cut from the out time.
     */
    public final long newLength;
    public final long trimOffset;
    public final long oldFadeOut;
    public final View view;

    public long newStart;
    public long newEnd;

    public UpdateUnitInfoCommand(TimelineTrack controller, TrackClip unit, MediaClip clip,
                                 long start, boolean keepEnd, long trimOffset, View view) {
        this.controller = controller;
        this.unit = unit;
        this.clip = clip;
        this.keepEnd = keepEnd;
        this.trimOffset = trimOffset;
        newLength = start;
        this.view = view;

        // keep original info for undo
        oldStart = unit.getBeginUs();
        oldEnd = unit.getEndUs();
        oldClipStart = clip.getDuration();
        oldClipEnd = clip.getStartTime();
        oldFadeIn = unit.getFadeInDurationUs();
        oldFadeOut = unit.getFadeOutDurationUs();
        newStart = -1;
        newEnd = -1;
    }

    @Override
    public void apply() {
        // update begin time of unit if needed
        if (keepEnd) {
            // keepEnd moves the begin earlier by trimOffset, e.g. begin 5,000,000 and offset
            // 1,000,000 give 4,000,000.
            newStart = unit.getBeginUs() - trimOffset;
            unit.setBeginUs(newStart);
        } else if (controller.allowsGap()) {
            // On tracks that allow gaps, the begin shifts by newLength minus clip.getDuration():
            // 5,000,000 + 2,000,000 - 500,000 gives 6,500,000.
            newStart = unit.getBeginUs() + newLength - clip.getDuration();
            unit.setBeginUs(newStart);
        }

        // update underlying clip
        if (clip instanceof MediaClip2 && ((MediaClip2) clip).getAnimationImageCount() > 1) {
            // Animated images with more than one frame keep an in time of 0 and lose newLength
            // from the out time, e.g. 3,000,000 - 1,000,000 gives 2,000,000.
            long outTime = clip.getStartTime() - newLength;

            clip.setOutTimeUs(outTime);
            clip.setInTimeUs(0);
        } else {
            clip.setInTimeUs(newLength);
        }
        // update ending time of unit
        newEnd = unit.getBeginUs() + clip.getDurationUs();
        // The end follows the begin and the trimmed clip duration, so this must run after both
        // updates.
        unit.setEndUs(newEnd);

        // handle fading in/out
        if (oldFadeIn != 0 || oldFadeOut != 0) {
            // Existing fades are re-applied with their old lengths after the unit is resized.
            TimelineTrack.fadeDuration(unit, oldFadeIn, oldFadeOut);
        }

        // update diagram
        controller.onViewBound(view);

        TimelineTrack.relayoutView(controller, view);
    }

    @Override
    public void revert() {
        // recover begin time of unit if needed
        if (keepEnd || controller.allowsGap()) {
            // The begin is restored only when apply moved it.
            unit.setBeginUs(oldStart);
        }

        // recover original clip
        clip.setInTimeUs(oldClipStart);
        // Only animated clips had their out time changed by apply(), so only they get it back.
        if (clip instanceof MediaClip2 && ((MediaClip2) clip).getAnimationImageCount() > 1) {
            clip.setOutTimeUs(oldClipEnd);
        }
        // recover ending time of unit
        unit.setEndUs(oldEnd);

        // recover fade in/out time
        if (oldFadeIn != 0 || oldFadeOut != 0) {
            TimelineTrack.fadeDuration(unit, oldFadeIn, oldFadeOut);
        }

        controller.onViewBound(view);

        TimelineTrack.relayoutView(controller, view);
    }

    @Override
    public String toString() {
        return "C_updateUnitInfo";
    }
}
