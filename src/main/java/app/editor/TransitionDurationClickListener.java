/*
 * Opens the transition options dialog for the editor after logging an analytics event about the
 * click. The dialog starts with a duration and with apply-all off, and its result goes to
 * TransitionDurationListener.
 */
package app.editor;

import android.view.View;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.EditorActivity;

import java.util.HashMap;

import app.cloud.api.util.DeviceIdUtil;
import app.ui.dialog.TransitionOptionsDialog;
import app.iap.FlurryAnalytics;
import app.util.SettingsStore;
import app.timeline.TimelineEditor;

public class TransitionDurationClickListener implements View.OnClickListener {
    public final EditorActivity activity;

    public TransitionDurationClickListener(EditorActivity editorActivity) {
        this.activity = editorActivity;
    }

    @Override
    public void onClick(View view) {
        // Nothing happens when there is no editor or while the activity is disabled.
        if (EditorActivity.getEditor(this.activity) != null && this.activity.isEnabled()) {
            TransitionOptionsDialog.TransitionOptions options = new TransitionOptionsDialog.TransitionOptions();
            long transitionDurationUs = EditorActivity.getEditor(this.activity).getCurrentTime();
            // If no transition is selected or the time is not positive, the stored setting is
            // used, with 2000000L as its default. Otherwise the editor's current time becomes the
            // starting duration.
            if (!EditorActivity.getEditor(this.activity).isTransitionSelected() || transitionDurationUs <= 0) {
                options.setDuration(SettingsStore.getTransitionDurationMs(App.getAppContext(), 2000000L));
                // Apply-all starts off on both paths.
                options.setApplyAllTransitions(false);
            } else {
                options.setDuration(transitionDurationUs);
                options.setApplyAllTransitions(false);
            }
            HashMap params = new HashMap();
            String deviceId = DeviceIdUtil.getDeviceId(App.getAppContext());
            if (EditorActivity.getEditor(this.activity) != null) {
                TimelineEditor timeline = EditorActivity.getEditor(this.activity).getTimelineState();
                String projectId = null;
                if (timeline != null) {
                    // The project id is a hash of the device id joined to the project name. It
                    // stays the same for one project on one device, and only the hash is added to
                    // the event.
                    projectId = DeviceIdUtil.hash(new String[]{deviceId + timeline.getProjectName()});
                }
                if (projectId != null) {
                    params.put("projectId", "" + projectId);
                }
                // Selection index 0 or 1 logs landscape and 2 or 3 logs portrait. Any other value,
                // including -1 when there is no timeline, adds no movieMode.
                int selectionIndex = timeline != null ? timeline.getSelectionIndex() : -1;
                if (selectionIndex == 0 || selectionIndex == 1) {
                    params.put("movieMode", "landscape");
                } else if (selectionIndex == 2 || selectionIndex == 3) {
                    params.put("movieMode", "portrait");
                }
            }
            FlurryAnalytics.logEventWithParams("click_set_transition_duration_button", params);
            TransitionOptionsDialog dialog = new TransitionOptionsDialog();
            dialog.setOptions(options);
            dialog.setApplyListener(new TransitionDurationListener(this));
            dialog.show(this.activity.getFragmentManager(), null);
        }
    }
}
