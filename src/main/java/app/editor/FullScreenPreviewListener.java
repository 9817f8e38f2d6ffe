/*
 * Opens the full screen preview on a click unless an overlay is visible or a panel is being
 * edited. Before opening, it reports a start event and logs a click event whose parameters come
 * from the timeline controller's state. If there is no timeline controller, the click is still
 * logged, with an empty parameter map.
 */
package app.editor;

import android.view.View;

import app.cloud.api.util.DeviceIdUtil;
import app.iap.Analytics;
import app.iap.FlurryAnalytics;
import app.timeline.TimelineEditor;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.EditorActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * An OnClickListener that starts the full screen preview.
 * The logged analytics parameters include a project id, calculated by hashing the device id
 * together with the project name, and the movie orientation.
 */
public class FullScreenPreviewListener implements View.OnClickListener {
    public final EditorActivity activity;

    public FullScreenPreviewListener(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View ignored) {
        // Either guard returns before any analytics call, so a blocked click leaves no trace.
        if (EditorActivity.hasVisibleOverlay(activity)) {
            return;
        }
        if (EditorActivity.isEditingPanel(activity)) {
            return;
        }
        Analytics.reportError("FullScreen", "Start_FullScreen", "btn_fullscreen_preview");

        Map<String, String> dataParam = new HashMap<String, String>();
        String deviceId = DeviceIdUtil.getDeviceId(App.getAppContext());
        if (EditorActivity.getTimelineController(activity) != null) {
            TimelineEditor timelineEditor = EditorActivity.getTimelineController(activity).getTimelineState();
            String projectId = null;

            if (timelineEditor != null) {
                // The hash input is a one-element array holding the device id joined directly to
                // the project name; with no timeline state, no projectId is added.
                projectId = DeviceIdUtil.getDeviceIdHash(new String[]{deviceId + timelineEditor.getProjectName()});
            }
            if (projectId != null) {
                dataParam.put("projectId", "" + projectId);
            }

            // A missing timeline state maps to -1, which matches no case. Indices 0 and 1 log
            // landscape, 2 and 3 log portrait, and any other index adds no movieMode key.
            switch (timelineEditor != null ? timelineEditor.getSelectionIndex() : -1) {
                case 0:
                case 1:
                    dataParam.put("movieMode", "landscape");
                    break;
                case 2:
                case 3:
                    dataParam.put("movieMode", "portrait");
                    break;
            }
        }
        FlurryAnalytics.logEventWithParams("edit_on_click_preview_full_screen", dataParam);

        EditorActivity.openFullScreenPreview(activity);
    }
}
