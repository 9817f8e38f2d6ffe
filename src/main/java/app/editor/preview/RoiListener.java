/*
 * Receives zoom and pan events from RoiZoomController for the Ken Burns editor. A null ROI is
 * treated as the whole frame, the unit rectangle (0,0,1,1). onZoom only forwards the ROI to the
 * dialog for the active key frame. onPan also stores it as that key frame's rectangle and sets
 * mode 2 before forwarding. onLayout redraws the preview with the active key frame's stored
 * rectangle.
 */
package app.editor.preview;

import android.graphics.RectF;

public class RoiListener implements RoiZoomController.ZoomCallback {
    public final KenBurnsController editor;

    public RoiListener(KenBurnsController controller) {
        editor = controller;
    }

    @Override
    public void onZoom(RectF roi) {
        // Null means no cropping, so the full normalized frame from 0 to 1 on both axes is used.
        RectF rect = ( roi != null ) ? roi : new RectF(0.0F, 0.0F, 1.0F, 1.0F);
        if (KenBurnsController.getKenBurnsDialog(editor) != null)
        {
            KenBurnsController.getKenBurnsDialog(editor).updateRoi( KenBurnsController.getKeyFrame(editor), rect);
        }
    }

    @Override
    public void onPan(RectF roi) {
        RectF rect = ( roi != null ) ? roi : new RectF(0.0F, 0.0F, 1.0F, 1.0F);
        // Only KEY_FRAME_END_TIME writes the end rectangle; any other key frame writes the start
        // one.
        switch ( KenBurnsController.getKeyFrame(editor) ) {
            case KEY_FRAME_END_TIME:
                KenBurnsController.setEndRect(editor, rect);
                break;
            default:
                KenBurnsController.setStartRect(editor, rect);
                break;
        }
        // Mode 2 is set on every pan, matching what KeyFrameRoiListener.adjustRoi sets.
        KenBurnsController.setMode(editor, 2);
        if (KenBurnsController.getKenBurnsDialog(editor) != null)
        {
            KenBurnsController.getKenBurnsDialog(editor).updateRoi( KenBurnsController.getKeyFrame(editor), rect);
        }
    }

    @Override
    public void onLayout()
    {
        RectF rect = KenBurnsController.getEndRect(editor);
        switch ( KenBurnsController.getKeyFrame(editor) ) {
            case KEY_FRAME_END_TIME:
                rect = KenBurnsController.getEndRect(editor);
                break;
            default:
                rect = KenBurnsController.getStartRect(editor);
                break;
        }
        if (KenBurnsController.getPreview(editor) != null)
        {
            // Redraws the frame for the active key frame as the drag begins; onZoom only
            // forwards to the dialog.
            KenBurnsController.getPreview(editor).updateFrame(null, rect, true, KenBurnsController.getKeyFrame(editor));
        }
    }
}
