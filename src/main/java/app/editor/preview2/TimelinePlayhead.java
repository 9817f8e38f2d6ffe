/*
 * Holds the timeline playhead's time and drives its label, its on-screen position and its seek
 * requests. seekTo updates the time and label and, while seeking is enabled, dispatches a
 * TIMELINE_PLAYHEAD_SEEK request in the current seek mode. requestScroll dispatches
 * TIMELINE_SCROLLING for the current time. A subscriber registered in the constructor and removed
 * in release sets the time from auto-scroll events, without touching the label or seeking.
 */
package app.editor.preview2;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import app.editor.EventBus;
import app.iap.SeekRequest;
import app.ui.dialog.ZoomController;
import app.diagnostics.StringUtils;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.widget.TimelineContainerView;

public final class TimelinePlayhead {

    public TextView playheadLabel;

    public long playheadTime;
    public boolean seekEnabled;
    public SeekRequest.SeekMode seekMode = SeekRequest.SeekMode.ACCURATE_SEEK;
    public View playheadContainer;
    public ZoomController timeScale;
    public TimelineContainerView timelineView;

    public final EventBus.Subscriber autoScrollCallback = new AutoScrollCallback(this, EventBus.EventType.PREVIEW_AUTO_SCROLL);

    /**
     * Converts time to timeline pixels with the zoom's inverse scale: a time of 2,000,000 at
     * 0.0001 gives 200. timeScale is null after release, so this is for use only before that.
     */
    public long getPlayheadPixels() {
        return Math.round(playheadTime * timeScale.getInverseScale());
    }

    public float getPlayheadScreenX() {
        int[] location = new int[2];
        playheadContainer.getLocationOnScreen(location);
        return location[0];
    }

    public TimelinePlayhead(Activity activity, ZoomController timeScale) {
        timelineView = (TimelineContainerView) activity.findViewById(R.id.layout_timeline_container);
        playheadContainer = timelineView.findViewById(R.id.timeline_playhead_container);
        playheadLabel = (TextView) timelineView.findViewById(R.id.timeline_playhead_label);
        this.timeScale = timeScale;

        EventBus.register(autoScrollCallback);
    }

    public void centerPlayhead() {
        timelineView.setPlayheadPosition(0.5f);
    }

    /**
     * Unregisters the auto-scroll subscriber; the nulled fields leave getPlayheadPixels and
     * getPlayheadScreenX unusable afterwards.
     */
    public void release() {
        playheadContainer = null;
        timeScale = null;

        EventBus.unregister(autoScrollCallback);
    }

    /**
     * Maps an offset from the center to a fraction of the timeline width: x = 0 gives 0.5, and x =
     * width/4 gives 0.75. Before layout the width is 0, and the call is skipped, which also avoids
     * dividing by zero.
     */
    public void setPlayheadX(int x) {
        int width = timelineView.getWidth();
        if (width <= 0)
            return;

        timelineView.setPlayheadPosition((float) x / width + 0.5f);
    }

    public void setLabelTime(long time) {
        if (playheadLabel == null) {
            return;
        }
        playheadLabel.setText(StringUtils.formatTime(time / 1000));
    }

    public long getPlayheadTime() {
        return playheadTime;
    }

    public void setPlayheadTime(long time) {
        playheadTime = time;
    }

    /** While enabled, seekTo asks the preview to show the playhead's time. */
    public void setEnabled(boolean enabled) {
        seekEnabled = enabled;
    }

    /** An accurate mode is a scroll's end: the preview is sought to the playhead's time at once (a smoothed seek skips 0). */
    public void setSeekMode(SeekRequest.SeekMode seekMode) {
        this.seekMode = seekMode;
        if (seekMode == SeekRequest.SeekMode.ACCURATE_SEEK) {
            seekTo(playheadTime);
        }
    }

    /** Moves the playhead to a time and, while enabled, seeks the preview there. */
    public void seekTo(long time) {
        setPlayheadTime(time);
        setLabelTime(time);
        if (seekEnabled) {
            EventBus.dispatch(EventBus.EventType.TIMELINE_PLAYHEAD_SEEK, new SeekRequest(time, seekMode));
        }
    }

    /**
     * Redraws only the label from the stored time, with no seek.
     */
    public void refresh() {
        setLabelTime(playheadTime);
    }

    /**
     * Asks for a scroll to the current time; unlike seekTo, it neither changes the time nor checks
     * seekEnabled.
     */
    public void requestScroll(SeekRequest.SeekMode seekMode) {
        SeekRequest request = new SeekRequest(playheadTime, seekMode);
        EventBus.dispatch(EventBus.EventType.TIMELINE_SCROLLING, request);
    }

    public void setLabelVisible(boolean isShow) {
        if (playheadLabel== null) {
            return;
        }
        playheadLabel.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
    }

}
