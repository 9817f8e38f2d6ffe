/*
 * Result handler for the voice-recording permission request. When permission is granted, it logs
 * an edit_add event of type record_voice and starts voice-over, but only if the timeline has a
 * positive latest end time. When permission is denied, it shows a toast asking for the permission.
 */
package app.editor;

import app.diagnostics.permission.PermissionCallback;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.EditorActivity;

import app.iap.FlurryAnalytics;

import java.util.HashMap;
import java.util.Map;

public class EditorVoiceOverPermissionCallback extends PermissionCallback {

    public final EditorActivity activity;

    public EditorVoiceOverPermissionCallback(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGranted() {
        // With a latest end time of 0 or below, voice-over is refused with a toast and no event is
        // logged. This assumes the timeline controller and its state are non-null.
        if (EditorActivity.getTimelineController(activity).getTimelineState().getLatestEndTime() <= 0) {
            App.showShortToast(R.string.text_message_cannot_start_voice_over);
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("type", "record_voice");
            FlurryAnalytics.logEventWithParams("edit_add", params);

            activity.startVoiceOver();
        }
    }

    @Override
    public void onDenied(boolean isInDeleteList) {
        App.showShortToast(R.string.need_voice_record_permission);
    }
}
