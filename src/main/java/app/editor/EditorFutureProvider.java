package app.editor;

import app.editor.preview.KenBurnsController;
import app.editor.preview2.FrameSnapshotter;
import app.timeline.MediaClip;
import app.timeline.MediaTypeChecks;
import app.timeline.TrackClip;

import com.torletro.powerdirector.EditorActivity;

import java.util.concurrent.Future;

/**
 * Provides render task futures to the KenBurns controller.
 *
 * For a valid clip, a video clip is rendered through the video-frame render and an image clip
 * through the still-frame render of the editor timeline controller; otherwise no future is returned.
 */
public class EditorFutureProvider implements KenBurnsController.RenderTask {
    public final EditorActivity.EffectApplyStep parent;
    public final EditorActivity activity;

    public EditorFutureProvider(EditorActivity.EffectApplyStep parent, EditorActivity activity) {
        this.parent = parent;
        this.activity = activity;
    }

    @Override
    public Future<Boolean> startRender(TrackClip clip, long viewportW, int viewportH, FrameSnapshotter.SnapshotListener listener) {
        // Returns null, meaning no render, for a null or invalid clip, a missing timeline clip, or
        // a clip that matches neither media check.
        if (clip != null && clip.isValid()) {
            MediaClip timelineClip = clip.getTimelineClip();

            if (timelineClip == null) {
                return null;
            }
            if (MediaTypeChecks.isVideoFlagL(timelineClip)) {
                // Video frames are rendered at the clip's end time, which is passed between the
                // width and the height.
                return EditorActivity.getTimelineController(parent.activity).requestFrameRange(clip, viewportW, clip.getEndUs(), viewportH, listener);
            }
            // This check comes after the video check, so a clip that matches both is rendered as
            // video.
            if (MediaTypeChecks.hasVideoFlag(timelineClip)) {
                return EditorActivity.getTimelineController(parent.activity).requestFrame(clip, viewportW, viewportH, listener);
            }
        }
        return null;
    }

}
