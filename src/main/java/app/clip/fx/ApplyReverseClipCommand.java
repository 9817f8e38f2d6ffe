/*
 * Undoable command that toggles reverse playback on a timeline clip by pointing it at another
 * media file and remapping its trim range. apply() records the clip's path, reverse flag, reverse
 * source and three timing values, then swaps in sourcePath, flips the flag, reads the new file's
 * duration and recomputes the in and out times. The non-fx branch also swaps the ROI begin/end
 * pair and may request stabilization. revert() writes the recorded values back, so it relies on
 * apply() having run first. When a view was selected, both methods end by unbinding, reloading and
 * rebinding it.
 */
package app.clip.fx;

import android.media.MediaMetadataRetriever;
import android.view.View;

import app.editor.EventBus;
import app.timeline.command.Command;
import app.timeline.Clip;
import app.timeline.CutConfig;
import app.timeline.MediaClip;
import app.timeline.MediaClip2;
import app.timeline.RoiSetting;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

public class ApplyReverseClipCommand implements Command {
    public final TimelineTrack controller;
    /**
     * Chooses the branch: true casts the clip to MediaClip2 and false casts it to Clip, and a
     * value that does not match the clip's type fails the cast with ClassCastException.
     */
    public final boolean isFxClip;
    public String savedPath;
    public String path;
    public String savedSource;
    public boolean wasReversed;
    public RoiSetting.FloatRect savedKeyframes, savedKeyframeParams;
    /**
     * These hold getOriginalDuration(), getDuration() and getStartTime() as read in apply();
     * revert() writes them back as original duration, in time and out time.
     */
    public long savedStart, savedDuration, savedEnd;
    /**
     * Selected view captured by apply() and reused by revert(); when it is null, both the view
     * refresh and the toast are skipped.
     */
    public View view;
    public final MediaClip clip;
    /**
     * File the clip is switched to; it is copied into path on each apply().
     */
    public final String sourcePath;

    public ApplyReverseClipCommand(TimelineTrack controller, boolean isFxClip, MediaClip clip, String path) {
        this.controller = controller;
        this.isFxClip = isFxClip;
        this.clip = clip;
        sourcePath = path;
    }

    @Override
    public void apply() {
        view = controller.getSelectedView();

        if (isFxClip) {
            MediaClip2 clip = (MediaClip2) this.clip;
            wasReversed = clip.isReverse();
            savedPath = clip.getPath();
            path = sourcePath;
            savedSource = clip.getReverseSourcePath();
            savedStart = clip.getOriginalDuration();
            savedDuration = clip.getDuration();
            savedEnd = clip.getStartTime();
            clip.setFilePath(path);
            clip.setReverse(!wasReversed);
            // The path being replaced is stored as the reverse source path.
            clip.setReverseSourcePath(savedPath);

            // If the file reports no duration, readDurationUs throws after the path and reverse flag
            // have already changed.
            long duration = readDurationUs(path);
            clip.setOriginalDuration(duration);

            // First reverse: the current in/out values are stored as the before-reverse pair, and
            // if the new file is shorter than the recorded original duration the range is reset to
            // the whole file, e.g. original 10,000,000 and new 8,000,000 give in 0 and out
            // 8,000,000.
            if (!wasReversed) {
                clip.setInTimeUsBeforeReverse(savedDuration);
                clip.setOutTimeUsBeforeReverse(savedEnd);
                if (duration < savedStart) {
                    clip.setInTimeUs(0);
                    clip.setOutTimeUs(duration);
                }
            } else {
                if (clip.isTrimmedAfterReverse() || clip.isSplittedAfterReverse()) {
                    // The in point shifts by the gap between the original duration and the
                    // recorded out time, and the length is kept: in 1,000,000, original
                    // 10,000,000, out 7,000,000 and getDuration 2,000,000 give in 4,000,000 and
                    // out 9,000,000.
                    long inTimeUs = clip.getInTimeUs() + (savedStart - savedEnd);
                    long outTimeUs = inTimeUs + (savedEnd - savedDuration);
                    clip.setInTimeUs(inTimeUs);
                    clip.setOutTimeUs(outTimeUs);
                } else {
                    // Without a trim or split after the reverse, the current in and out times are
                    // written back unchanged.
                    clip.setInTimeUs(clip.getInTimeUs());
                    clip.setOutTimeUs(clip.getOutTimeUs());
                }
            }
        } else {
            Clip clip = (Clip) this.clip;
            wasReversed = clip.isReverse();
            savedPath = clip.getPath();
            path = sourcePath;
            savedSource = clip.getReverseSourcePath();
            savedStart = clip.getOriginalDuration();
            savedDuration = clip.getDuration();
            savedEnd = clip.getStartTime();
            clip.setFilePath(path);
            clip.setReverse(!wasReversed);
            clip.setReverseSourcePath(savedPath);

            long duration = readDurationUs(path);
            clip.setOriginalDuration(duration);

            if (!wasReversed) {
                clip.setInTimeUsBeforeReverse(savedDuration);
                clip.setOutTimeUsBeforeReverse(savedEnd);
                if (duration < savedStart) {
                    clip.setInTimeUs(0);
                    clip.setOutTimeUs(duration);
                }
            } else {
                if (clip.isTrimmedAfterReverse() || clip.isSplittedAfterReverse()) {
                    // Same arithmetic as the fx branch, but it starts from the in time stored
                    // before the reverse rather than the current one.
                    long inTimeUs = clip.getInTimeUsBeforeReverse() + (savedStart - savedEnd);
                    long outTimeUs = inTimeUs + (savedEnd - savedDuration);
                    clip.setInTimeUs(inTimeUs);
                    clip.setOutTimeUs(outTimeUs);
                } else {
                    // Without a trim or split after the reverse, the range stored at the first
                    // reverse is restored.
                    clip.setInTimeUs(clip.getInTimeUsBeforeReverse());
                    clip.setOutTimeUs(clip.getOutTimeUsBeforeReverse());
                }
            }

            CutConfig stabilizationConfig = clip.getStabilization();
            // The stabilize event, carrying the view, is posted only when a stabilization config
            // exists and is not a no-cut one.
            if (stabilizationConfig != null && !stabilizationConfig.isNoCut()) {
                EventBus.dispatch(EventBus.EventType.DO_VIDEO_STABILIZE_AFTER_VIDEO_REVERSE_COMPLETE, view);
            }

            RoiSetting roiSetting = clip.getRoi();
            if (roiSetting != null) {
                // For ROI type 2 the begin and end rectangles are swapped, and the original pair
                // is kept for revert().
                if (roiSetting.getType() == 2) {
                    savedKeyframes = roiSetting.getBeginRoi();
                    savedKeyframeParams = roiSetting.getEndRoi();
                    clip.setRoi(new RoiSetting(2, savedKeyframeParams, savedKeyframes));
                }
            }
        }

        if (view != null) {
            // The view is unbound, reloaded and rebound so that it redraws from the changed clip.
            controller.onViewRemoved(view);
            TimelineTrack.reloadView(controller, view);
            controller.bindView(view);

            // wasReversed holds the state from before the toggle, so true means reverse was just
            // removed.
            if (wasReversed) {
                App.showShortToast(App.getStringRes(R.string.remove_reverse_ok));
            } else {
                App.showShortToast(App.getStringRes(R.string.reverse_ok));
            }
        }
    }

    @Override
    public void revert() {
        if (isFxClip) {
            MediaClip2 clip = (MediaClip2) this.clip;
            clip.setFilePath(savedPath);
            clip.setReverse(wasReversed);
            clip.setReverseSourcePath(savedSource);
            clip.setOriginalDuration(savedStart);
            clip.setInTimeUs(savedDuration);
            clip.setOutTimeUs(savedEnd);
        } else {
            Clip clip = (Clip) this.clip;
            clip.setFilePath(savedPath);
            clip.setReverse(wasReversed);
            clip.setReverseSourcePath(savedSource);
            clip.setOriginalDuration(savedStart);
            clip.setInTimeUs(savedDuration);
            clip.setOutTimeUs(savedEnd);

            RoiSetting roiSetting = clip.getRoi();
            if (roiSetting != null) {
                // Building the ROI from savedKeyframes then savedKeyframeParams puts begin and end
                // back in their original order.
                if (roiSetting.getType() == 2) {
                    clip.setRoi(new RoiSetting(2, savedKeyframes, savedKeyframeParams));
                }
            }
        }

        if (view != null) {
            controller.onViewRemoved(view);
            TimelineTrack.reloadView(controller, view);
            controller.bindView(view);
        }
    }

    /**
     * Metadata duration is in milliseconds, and multiplying by 1000 gives microseconds, e.g. "4500"
     * becomes 4,500,000. The retriever is released whether or not the read succeeds.
     */
    private static long readDurationUs(String path) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(path);
            return Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000L;
        } finally {
            // Exceptions thrown by release() are swallowed, so they cannot replace the read's
            // result or its exception.
            try {
                mmr.release();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public String toString() {
        return "C_applyReverseClip";
    }
}
