package app.editor.preview2;

import android.view.View;

import app.editor.EditorActivityPreviewRunnable;
import app.iap.FlurryAnalytics;
import app.timeline.Clip;
import app.timeline.MediaClip;
import app.timeline.MediaTypeChecks;
import app.timeline.TrackClip;

import com.torletro.powerdirector.DRA140414_02.R;

import java.util.HashMap;

/**
 * Runs on the main thread for the clip currently found by the panel. It does nothing without a
 * clip view, a ready activity or a playable clip, and opens the pan and zoom step only for a
 * transformable clip.
 */
public class PanZoomAction implements Runnable {
    public final ApplyEffectCallback owner;

    public PanZoomAction(ApplyEffectCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        final View clipView = owner.session.findClipView();
        if (clipView != null && owner.session.editorActivity.isPlayerReady()) {
            // The view's timeline_unit tag must hold a TrackClip; any other type fails the cast.
            final TrackClip trackClip = (TrackClip) clipView.getTag(R.id.timeline_unit);
            if (!MediaTypeChecks.isPlayable(trackClip.getTimelineClip())) {
                return;
            }
            FlurryAnalytics.logEventWithParams("edit_pan_and_zoom_media", new HashMap<String, String>());
            // Only a transformable clip opens the pan and zoom step, starting from the clip's ROI.
            if (owner.session.editorActivity.isVideoTransformable()) {
                MediaClip clip = trackClip.getTimelineClip();
                new EditorActivityPreviewRunnable(owner.session.editorActivity, clipView, trackClip,
                        clip instanceof Clip ? ((Clip) clip).getRoi() : null).run();
            }
        }
    }
}
