/*
 * Save item of the editor's settings popup. It runs the editor's save task, closes the popup, and
 * logs a save_project analytics event. The event carries a hashed project id and a movieMode
 * parameter, and each is added only when the timeline controller and its timeline state exist.
 */
package app.editor;

import android.view.View;
import android.widget.PopupWindow;

import app.cloud.api.util.DeviceIdUtil;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.EditorActivity;

import app.iap.FlurryAnalytics;
import app.timeline.TimelineEditor;

import java.util.HashMap;
import java.util.Map;

public class EditorPopupSaveClickListener implements View.OnClickListener {

    public final EditorActivity.SettingsPopup popup;

    public EditorPopupSaveClickListener(EditorActivity.SettingsPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        EditorActivity.ResultTask callback = EditorActivity.getSaveCallback(popup.editor);
        // The listener is cleared before running, so this save reports to no listener.
        callback.setListener(null);
        callback.run();
        PopupWindow popupWindow = EditorActivity.getPopupWindow(popup);
        popupWindow.dismiss();

        Map<String, String> params = new HashMap<String, String>();
        // The device id hash is read even when no timeline exists, but it is used only inside the
        // project id.
        String deviceId = DeviceIdUtil.getDeviceIdHash(App.getAppContext());

        // Without a timeline controller, the event is still logged, with an empty parameter map.
        if (EditorActivity.getTimelineController(popup.editor) != null) {
            TimelineEditor timeline = EditorActivity.getTimelineController(popup.editor).getTimelineState();
            String projectId = null;
            if (timeline != null) {
                // The device hash and project name are concatenated into one string before
                // hashing, so the same project name gives a different input on each device.
                projectId = DeviceIdUtil.hashStrings(new String[]{deviceId + timeline.getProjectName()});
            }
            if (projectId != null)
                params.put("projectId", "" + projectId);

            if (timeline != null) {
                // modes 0 and 1 are landscape, 2 and 3 portrait
                int index = timeline.getSelectionIndex();
                // Any selection index outside 0 to 3 adds no movieMode parameter.
                if (index == 2 || index == 3) {
                    params.put("movieMode", "portrait");
                } else if (index == 0 || index == 1) {
                    params.put("movieMode", "landscape");
                }
            }
        }
        FlurryAnalytics.logEventWithParams("save_project", params);
    }
}
