/*
 * Settings popup click handler that opens the FHD/UHD upgrade or subscription dialog with source
 * From_Setting and a project id, then dismisses the popup; UpgradeToFullTask handles completion.
 */
package app.editor;

import android.view.View;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.EditorActivity;

import app.cloud.api.util.DeviceIdUtil;
import app.ui.dialog.ContentTypeFragment;
import app.timeline.TimelineEditor;

public class ShareClickListener implements View.OnClickListener {
    public final EditorActivity.SettingsPopup popup;

    public ShareClickListener(EditorActivity.SettingsPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View view) {
        String deviceId = DeviceIdUtil.getDeviceId(App.getAppContext());
        String projectId = null;
        TimelineEditor timeline;
        // projectId stays null without a project controller or timeline state; otherwise it is
        // built from the device id followed by the project name.
        if (EditorActivity.getProjectController(popup.activity) != null &&
            (timeline = EditorActivity.getProjectController(popup.activity).getTimelineState()) != null) {
            projectId = DeviceIdUtil.buildProjectId(deviceId + timeline.getProjectName());
        }
        popup.activity.showUpgradeOrSubscriptionDialog(ContentTypeFragment.ContentType.FHD_UHD, new UpgradeToFullTask(this), "From_Setting", projectId);
        EditorActivity.getPopupWindow(popup).dismiss();
    }
}
