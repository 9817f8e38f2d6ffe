/*
 * Opens a crop session for the clip the panel currently finds. It does nothing without a clip
 * view, a ready player or a playable clip, and nothing while the timeline is showing. Otherwise it
 * logs an analytics event, pushes a CropSession task and toggles cropping.
 */
package app.editor.preview2;

import android.view.View;

import app.iap.FlurryAnalytics;
import app.timeline.MediaTypeChecks;
import app.timeline.TrackClip;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.EditorActivity;

import java.util.HashMap;

public class EditCropAction implements Runnable {
    public final DecoderReleaseCallback owner;

    public EditCropAction(DecoderReleaseCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        final View clipView = owner.owner.findClipView();
        if (clipView != null && owner.owner.editorActivity.isPlayerReady()) {
            final TrackClip trackClip = (TrackClip) clipView.getTag(R.id.timeline_unit);
            if (!MediaTypeChecks.isPlayable(trackClip.getTimelineClip())) {
                return;
            }
            if (owner.owner.editorActivity.isTimelineShowing()) {
                return;
            }
            FlurryAnalytics.logEventWithParams("edit_crop_media", new HashMap<String, String>());
            EditorActivity activity = owner.owner.editorActivity;
            // The session task is pushed before cropping is toggled, so it is already on the task
            // stack when cropping mode starts.
            activity.pushTask(activity.new CropSession(clipView, trackClip));
            activity.toggleVideoCropping();
        }
    }
}
