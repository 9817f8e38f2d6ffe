/*
 * Adapts the editor's timeline controller to the PreviewController loader interface. Each frame
 * load becomes a requestFrame call on that controller, and the controller receives the snapshot
 * listener supplied by the preview.
 */
package app.editor;

import app.editor.preview.PreviewController;
import app.editor.preview2.FrameSnapshotter;
import app.timeline.TrackClip;

import com.torletro.powerdirector.EditorActivity;

import java.util.concurrent.Future;

public class EditorActivityVideoCropper implements PreviewController.PreviewLoader {
    public final EditorActivity activity;

    public EditorActivityVideoCropper(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public Future<Boolean> load(TrackClip originalClip,
                                long timeUs,
                                int vizMode,
                                FrameSnapshotter.SnapshotListener listener) {
        // Arguments and the returned Future pass through unchanged. This assumes
        // getTimelineController returns non-null whenever a load is requested.
        return EditorActivity.getTimelineController(activity)
                .requestFrame(originalClip, timeUs, vizMode, listener);
    }
}
