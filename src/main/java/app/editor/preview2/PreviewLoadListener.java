/*
 * Each callback branches on isVideo, fixed at construction. For video clips the settings go to the
 * session's track and unit-effect paths; for other clips they go to the ImageView and
 * EditorPanel.applyTransition. Previews change what is shown while the board is open; confirm
 * hands the settings to EditorPanel. Dismiss refreshes the editor activity's preview panel whether
 * or not a color was confirmed.
 */
package app.editor.preview2;

import android.view.View;
import android.widget.ImageView;

import app.ui.dialog.ColorBoardDialog;
import app.timeline.CanvasSettings;
import app.timeline.MediaClip;
import app.timeline.MediaClip2;

/**
 * Handles the confirm, preview and dismiss events of the color board.
 */
public class PreviewLoadListener implements ColorBoardDialog.ColorBoardListener {
    public final EditorPanel session;
    public final boolean isVideo;
    public final MediaClip clip;
    public final ImageView imageView;
    public final View view;

    public PreviewLoadListener(EditorPanel session, boolean isVideo, MediaClip clip, ImageView imageView, View view) {
        this.session = session;
        this.isVideo = isVideo;
        this.clip = clip;
        this.imageView = imageView;
        this.view = view;
    }

    @Override
    public void onColorConfirmed(CanvasSettings clipInfo) {
        if (isVideo) {
            EditorPanel.applyUnitEffect(session, view, clipInfo);
        } else {
            EditorPanel.applyTransition(session, imageView, view, clipInfo);
        }
    }

    @Override
    public void onColorPreview(CanvasSettings clipInfo) {
        if (isVideo) {
            // The cast assumes a video clip is a MediaClip2; any other MediaClip subtype throws
            // ClassCastException here.
            EditorPanel.findTrack(session).setClipColor((MediaClip2) clip, clipInfo);
        } else {
            // For non-video clips only the ImageView's background color is previewed.
            imageView.setBackgroundColor(clipInfo.getBackgroundColor());
        }
    }

    @Override
    public void onDismiss() {
        session.editorActivity.refreshPreviewPanel();
    }
}
