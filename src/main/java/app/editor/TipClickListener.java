/*
 * Settings popup click handler that shows the tip, dismisses the popup and logs an on_click_tip
 * event. The event carries a projectId when one can be built and a movieMode taken from the
 * timeline's selection index.
 */
package app.editor;

import android.view.View;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.EditorActivity;

import app.cloud.api.util.DeviceIdUtil;
import app.iap.FlurryAnalytics;
import app.timeline.TimelineEditor;

import java.util.HashMap;
import java.util.Map;

public class TipClickListener implements View.OnClickListener {
    public final EditorActivity.SettingsPopup popup;

    public TipClickListener(EditorActivity.SettingsPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View view) {
        EditorActivity.showTip(popup.activity);
        EditorActivity.getPopupWindow(popup).dismiss();
        Map<String, String> params = new HashMap<>();
        String projectId;
        String deviceId = DeviceIdUtil.getDeviceId(App.getAppContext());
        // With no project controller, the event is still logged, with an empty parameter map.
        if (EditorActivity.getProjectController(popup.activity) != null) {
            TimelineEditor timeline = EditorActivity.getProjectController(popup.activity).getTimelineState();
            projectId = null;
            if (timeline != null) {
                projectId = DeviceIdUtil.buildProjectId(deviceId + timeline.getProjectName());
            }
            if (projectId != null) {
                params.put("projectId", projectId + "");
            }
            if (timeline != null) {
                // Indexes 0 and 1 map to landscape and 2 and 3 to portrait; for example, selection
                // 2 gives movieMode=portrait. Any other index leaves movieMode out.
                int selection = timeline.getSelectionIndex();
                if (selection == 0 || selection == 1) {
                    params.put("movieMode", "landscape");
                } else if (selection == 2 || selection == 3) {
                    params.put("movieMode", "portrait");
                }
            }
        }
        FlurryAnalytics.logEventWithParams("on_click_tip", params);
    }
}
