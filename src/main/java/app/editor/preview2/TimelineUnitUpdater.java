package app.editor.preview2;

import android.view.View;
import android.view.ViewGroup;

import app.clip.fx.TimelineTrack;
import app.editor.EventBus;
import app.timeline.TrackClip;

import com.torletro.powerdirector.DRA140414_02.R;

/**
 * Re-lays every track under trackLock. Then, unless the thread was interrupted, it rebuilds and
 * posts conversionType with the playback position.
 */
public class TimelineUnitUpdater implements Runnable {
    public final EditorPanel editor;
    public final EventBus.EventType conversionType;

    public TimelineUnitUpdater(EditorPanel panel, EventBus.EventType conversionType) {
        editor = panel;
        this.conversionType = conversionType;
    }

    @Override
    public void run() {
        editor.trackLock.lock();
        try {
            for (TimelineTrack track : editor.tracks) {
                ViewGroup content = (ViewGroup) track.getContentLayout();
                updateUnits(content, editor.getTrackIndex(track), track);
            }
        } finally {
            editor.trackLock.unlock();
        }
        // An interrupted pass skips both the rebuild and the event.
        if (!Thread.currentThread().isInterrupted()) {
            editor.rebuildTimeline();
            if (conversionType != null) {
                EventBus.postAsync(conversionType, editor.getPlaybackPosition());
            }
        }
    }

    // Lays the units one after another, each starting where the views before it end (the blanks of
    // an overlay track included).
    public final void updateUnits(ViewGroup content, int trackIndex, TimelineTrack track) {
        if (content == null) {
            return;
        }
        int childCount = content.getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (Thread.currentThread().isInterrupted()) {
                break;
            }
            View child = content.getChildAt(i);
            if (child != null) {
                TrackClip unit = (TrackClip) child.getTag(R.id.timeline_unit);
                // Once canUpdate refuses a unit, the rest of this track keeps its times. A blank passes.
                if (unit != null && !editor.timelineState.appendEffect(trackIndex, unit)) {
                    return;
                }
                if (unit == null) {
                    // A blank holds no unit; its length counts in the begin of the units after it.
                } else {
                    long start = TimelineTrack.getClipOffset(track, child);
                    // Only invalid units, or units with a timeline clip, are moved. For example,
                    // views before it ending at 5_000_000 and duration 2_000_000 give begin
                    // 5_000_000 and end 7_000_000.
                    if (!unit.isValid() || unit.getTimelineClip() != null) {
                        long end = start + unit.getDurationUs();
                        if (unit.getBeginUs() != start) {
                            unit.setBeginUs(start);
                        }
                        if (unit.getEndUs() != end) {
                            unit.setEndUs(end);
                        }
                    }
                }
            }
        }
    }
}
