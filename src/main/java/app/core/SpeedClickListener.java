/*
 * Click handler that opens speed control only for a selected clip that is a video media item on a
 * track. The activity must still be reachable, a clip must be selected, its data must be a
 * TrackClip and its timeline clip a MediaItem that passes isVideoFlagL. If any check fails, the
 * click does nothing, not even analytics.
 */
package app.core;

import android.view.View;

import app.iap.FlurryAnalytics;
import app.iap.ItemBase;
import app.timeline.MediaClip;
import app.timeline.MediaItem;
import app.timeline.MediaTypeChecks;
import app.timeline.TrackClip;

import com.torletro.powerdirector.EditorActivity;

import java.util.HashMap;

public class SpeedClickListener implements View.OnClickListener {
    public final EditorToolbarController controller;

    public SpeedClickListener(EditorToolbarController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        EditorActivity activity = (EditorActivity) EditorToolbarController.getActivityRef(controller).get();
        if (activity != null) {
            ItemBase clipItem = EditorToolbarController.getSelectedClip(controller);
            if (clipItem == null) {
                return;
            }
            if (!(clipItem.getData() instanceof TrackClip)) {
                return;
            }

            MediaClip clip = ((TrackClip) clipItem.getData()).getTimelineClip();
            if (clip instanceof MediaItem && MediaTypeChecks.isVideoFlagL(clip)) {
                // The speed panel is anchored on the selected clip's view.
                activity.showSpeedControlPanel(clipItem.getView());
                // hide(false) removes the popup at once instead of animating it out as dismiss
                // does.
                EditorToolbarController.getPopupMenu(controller).hide(false);
                controller.hideEditorPanel();

                HashMap<String,String> params = new HashMap<String, String>();
                EditorToolbarController.addAnalyticsParams(controller, params);
                FlurryAnalytics.logEventWithParams("click_speed_button", params);
            }
        }
    }
}
