/*
 * Shows a clip's in and out points as a strip inside a bar view, with time-code labels. setUnit
 * stores the timeline clip and runs refreshMarks. refreshMarks reads the duration and points from
 * the clip, and layoutClip turns them into left and right margins proportional to the bar width.
 * updateMark moves one point from a TransitionEvent and lays the strip out again. Every view
 * change is posted to the main thread as a task object.
 */
package app.editor.preview;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.iap.TransitionEvent;
import app.timeline.MediaClip;
import app.timeline.TrackClip;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

public class MediaMarkView {

    public static final String TAG = "o";

    public final View markView;
    public final TextView inTimeText;
    public final TextView outTimeText;
    public final View clipView;

    /**
     * Taken from getOriginalDuration, or from getDurationUs when that is negative; layoutClip does
     * nothing while it is 0 or less.
     */
    public long clipDuration;
    public long inPoint;
    public long outPoint;

    public TrackClip unit;

    public MediaMarkView(Activity activity) {
        markView = activity.findViewById(R.id.editing_media_mark_view);
        inTimeText = (TextView) activity.findViewById(R.id.editing_media_mark_in_time_code_text);
        outTimeText = (TextView) activity.findViewById(R.id.editing_media_mark_out_time_code_text);

        clipView = markView.findViewById(R.id.media_marks_clip_view);
    }

    public static View getMarkView(MediaMarkView view) {
        return view.markView;
    }

    public static TextView getInTimeText(MediaMarkView view) {
        return view.inTimeText;
    }

    public static TextView getOutTimeText(MediaMarkView view) {
        return view.outTimeText;
    }

    public static View getClipView(MediaMarkView view) {
        return view.clipView;
    }

    public static long getInPoint(MediaMarkView view) {
        return view.inPoint;
    }

    public static long getOutPoint(MediaMarkView view) {
        return view.outPoint;
    }

    public void hideMarks() {
        App.runOnMainThread(new HideMarksTask(this));
    }

    /**
     * Only drops the clip reference; the stored duration, points and view margins are left as they
     * are.
     */
    public void reset() {
        clearUnit();
    }

    public void clearUnit() {
        unit = null;
    }

    public void showMarks() {
        App.runOnMainThread(new ShowMarksTask(this));
    }

    /**
     * Returns early with a log line when there is no unit or no clip, leaving the previous points
     * and layout unchanged.
     */
    public void refreshMarks() {
        if (unit == null) {
            Log.v(TAG, "No TimelineUnit to update");
            return;
        }

        final MediaClip clip = unit.getTimelineClip();
        if (clip == null) {
            Log.w(TAG, "No TimelineClip to update");
            return;
        }

        clipDuration = clip.getOriginalDuration();
        if (clipDuration < 0L) {
            clipDuration = clip.getDurationUs();
        }
        inPoint = clip.getDuration();
        outPoint = clip.getStartTime();

        layoutClip();
    }

    public final void layoutClip() {
        if (clipDuration > 0L && markView != null && clipView != null) {
            // getLayoutParams returns the view's own params object; its margins are changed here
            // and applied on the main thread by UpdateMarksTask.
            final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) clipView.getLayoutParams();
            // The multiplication is done in long before dividing. Example: clipDuration
            // 10,000,000, inPoint 2,000,000, outPoint 8,000,000 and width 500 give a left margin
            // of 100 and a right margin of 100.
            layoutParams.leftMargin = (int) (inPoint * markView.getWidth() / clipDuration);
            layoutParams.rightMargin = (int) ((clipDuration - outPoint) * markView.getWidth() / clipDuration);

            // Runs only when the guard above passes, which is why UpdateMarksTask uses clipView
            // without a null check.
            App.runOnMainThread(new UpdateMarksTask(this, layoutParams));
        }
    }

    public void setUnit(TrackClip unit) {
        this.unit = unit;
        refreshMarks();
    }

    /**
     * An event with any other direction changes neither point, but the strip is still laid out
     * again.
     */
    public void updateMark(TransitionEvent event) {
        if (event.direction == TransitionEvent.Direction.In) {
            inPoint = event.timestamp;
        } else if (event.direction == TransitionEvent.Direction.Out) {
            outPoint = event.timestamp;
        }
        layoutClip();
    }
}
