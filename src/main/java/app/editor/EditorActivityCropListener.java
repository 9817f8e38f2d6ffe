/*
 * Relays preview events to the editor's timeline controller. A shown item calls disableUndo for
 * its label and region, and an updated item applies the new region. An error shows a
 * cropping-error toast and posts null to the UI.
 */
package app.editor;

import android.view.View;

import app.editor.preview.PreviewController;
import app.timeline.RoiSetting;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.EditorActivity;

public class EditorActivityCropListener implements PreviewController.PreviewListener {
    public final EditorActivity activity;

    public EditorActivityCropListener(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemShown(View label, RoiSetting coordinates) {
        // This assumes the timeline controller exists whenever an item is shown, because this call
        // does not check it for null.
        EditorActivity.getTimelineController(activity).disableUndo(label, coordinates);
    }

    @Override
    public void onItemUpdated(View label, RoiSetting coordinates, boolean isPanMode) {
        // If there is no timeline controller, the update is dropped without an error.
        if (EditorActivity.getTimelineController(activity) != null) {
            EditorActivity.getTimelineController(activity).applyUnit(label,
                    2, coordinates, isPanMode);
        }
    }

    @Override
    public void onError(Exception e) {
        App.showShortToast(R.string.text_message_error_video_cropping);
        activity.postToUi(null);
    }
}
