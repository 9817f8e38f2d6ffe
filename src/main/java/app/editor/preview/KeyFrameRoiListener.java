/*
 * Connects the Ken Burns fragment's key-frame controls to the controller. Selecting a key frame
 * shows a hint toast and records which frame is active. It then redraws the preview with that
 * frame's stored rectangle. mapRoi converts a rectangle through the preview without storing it.
 * adjustRoi converts it, stores it as the active frame's rectangle and sets mode 2. Every method
 * does nothing, or returns null, while there is no preview.
 */
package app.editor.preview;

import android.graphics.PointF;
import android.graphics.RectF;

import app.ui.dialog.KenBurnsFragment;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

public class KeyFrameRoiListener
        implements KenBurnsFragment.RoiListener
{
    public final KenBurnsController editor;

    public KeyFrameRoiListener( final KenBurnsController controller )
    {
        editor = controller;
    }

    @Override
    public void onTypeSelected( final KenBurnsFragment.KeyFrameType type )
    {
        if ( KenBurnsController.getPreview( editor ) == null )
            return;
        RectF rect;
        // Only KEY_FRAME_END_TIME selects the end rectangle; every other type is treated as the
        // start key frame.
        switch ( type ) {
            case KEY_FRAME_END_TIME:
                rect = KenBurnsController.getEndRect( editor );
                KenBurnsController.getToastHud( editor ).showText( App.getStringRes(R.string.text_hint_end_roi) );
                break;
            default:
                rect = KenBurnsController.getStartRect( editor );
                KenBurnsController.getToastHud( editor ).showText( App.getStringRes(R.string.text_hint_start_roi) );
                break;
        }
        // The active key frame recorded here also decides where RoiListener.onPan stores later pan
        // results.
        KenBurnsController.setKeyFrame(editor, type);
        KenBurnsController.getPreview(editor).updateFrame(null, rect, true, type );
    }

    @Override
    public RectF mapRoi( final KenBurnsFragment.KeyFrameType type, final PointF point, final RectF rect )
    {
        if ( KenBurnsController.getPreview( editor ) == null )
        {
            return null;
        } else
        {
            // The result is only returned, not stored; applyFrame gets false here, where adjustRoi
            // passes true.
            return KenBurnsController.getPreview( editor ).applyFrame(point, rect, false);
        }
    }

    @Override
    public RectF adjustRoi( final KenBurnsFragment.KeyFrameType type, final PointF point, final RectF rect )
    {
        RectF result;
        if ( KenBurnsController.getPreview( editor ) == null )
            return null;
        // Mode 2 is set before storing the rectangle, the same mode RoiListener.onPan sets after a
        // pan.
        KenBurnsController.setMode( editor , 2);
        result = KenBurnsController.getPreview( editor ).applyFrame(point, rect, true);
        switch (type) {
            case KEY_FRAME_END_TIME:
                KenBurnsController.setEndRect( editor , result);
                break;
            default:
                KenBurnsController.setStartRect( editor , result);
                break;
        }
        return result;
    }
}
