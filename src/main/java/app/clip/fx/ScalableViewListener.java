/*
 * Broker that answers a TLScalableView's queries from the TrackClip behind it: the unit's time
 * range and its right edge in scaled pixels. When a view is released, it is rebound unless it is a
 * blank view. Width changes of the anchor view are passed on to the referrer target.
 */
package app.clip.fx;

import android.util.Log;
import android.view.View;

import app.timeline.TrackClip;

import com.torletro.powerdirector.widget.TLBlankView;
import com.torletro.powerdirector.widget.TLScalableView;

public class ScalableViewListener implements TLScalableView.ScalableViewBroker {
    public final TimelineTrack controller;

    public ScalableViewListener(TimelineTrack controller) {
        this.controller = controller;
    }

    @Override
    public long[] getTimeRange(View view) {
        // Returns null for views that are not scalable or that have no unit.
        if (view instanceof TLScalableView) {
            TrackClip unit = TimelineTrack.getTrackClip(view);
            if (unit != null) {
                return new long[]{unit.getBeginUs(), unit.getEndUs()};
            }
        }
        return null;
    }

    @Override
    public long getScaledRight(View view) {
        if (view instanceof TLScalableView) {
            TrackClip unit = TimelineTrack.getTrackClip(view);
            if (unit != null) {
                // The unit end is scaled to pixels and truncated, e.g. end 2,000,000 at 10,000 us
                // per pixel gives 200.
                return (long) (unit.getEndUs() * controller.scaler.getInverseScale());
            }
            else {
                Log.w(TimelineTrack.getLogTag(), "Unit not found");
            }
        }
        else {
            Log.w(TimelineTrack.getLogTag(), "View is not scalable.");
        }
        // For non-scalable views or missing units, a warning is logged and the view's current
        // layout right edge is used instead.
        return view.getRight();
    }

    @Override
    public void onViewReleased(View view) {
        if (!(view instanceof TLBlankView)) controller.bindView(view);
    }

    @Override
    public void onWidthUpdated(View view) {
        // Only the anchor view, and only when a referrer target exists, updates that target with
        // its unit.
        if ((controller.anchorView != null) && (TimelineTrack.getReferrerTarget(controller) != null)
                && controller.anchorView == view) {
            TimelineTrack.getReferrerTarget(controller).setUnit(TimelineTrack.getTrackClip(view));
        }
    }
}
