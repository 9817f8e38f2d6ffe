/*
 * Handles a click on a timeline clip view for stabilization. In stabilize mode during a tab
 * switch, it only opens the control panel. Otherwise, for a video clip with no stabilization
 * setting yet, it attaches a new CutConfig, redraws the view and posts an attach-effect event.
 */
package app.editor;

import android.view.View;

import app.timeline.Clip;
import app.timeline.CutConfig;
import app.timeline.MediaTypeChecks;
import app.timeline.TrackClip;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.EditorActivity;
import com.torletro.powerdirector.widget.MovieView;

public class StabilizeClickHandler extends EventBus.Subscriber
{
    public final EditorActivity activity;

    public StabilizeClickHandler(EditorActivity activity, EventBus.EventType eventType)
    {
        super(eventType);

        this.activity = activity;
    }

    @Override
    public void onEvent(Object arg)
    {
        if (!(arg instanceof View)) {
            return;
        }

        // Already in stabilize mode, it only opens the control panel, showing the toolbar first
        // in portrait.
        if (this.activity.isStabilizeMode() && EditorActivity.isTabSwitching(this.activity))
        {
            if (MovieView.isPortrait()) {
                this.activity.setControlsVisible(true);
            }
            this.activity.showStabilizeControlPanel((View) arg);
            return;
        }

        // Otherwise stabilize mode is entered.
        if (!EditorActivity.isTabSwitching(this.activity)) {
            // During a tab switch outside stabilize mode, the mode is left unchanged, yet the clip
            // is still processed below.
            EditorActivity.setStabilizeMode(this.activity, true);
        }

        // The clip comes from the view's R.id.timeline_unit tag. A missing tag or a non-video clip
        // returns below, after the mode may already have been set.
        TrackClip trackClip = (TrackClip) ((View) arg).getTag(R.id.timeline_unit);

        if (trackClip == null) {
            return;
        }

        if (!MediaTypeChecks.isVideoFlagL(trackClip.getTimelineClip())) {
            return;
        }

        Clip clip = (Clip) trackClip.getTimelineClip();
        // If the clip already has a setting, nothing further happens, so repeated clicks do not
        // replace it.
        CutConfig stabilization = clip.getStabilization();

        // Attach a stabilization setting only once per clip
        if (stabilization == null) {
            clip.setStabilization(new CutConfig());
            EditorActivity.getTimelineController(this.activity).refreshView((View) arg, true);
            EventBus.postAsync(EventBus.EventType.ATTACH_STABILIZE_EFFECT_VIEW, arg);
        }
    }
}
