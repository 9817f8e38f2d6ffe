/*
 * Starts rendering the start and end key frames of a clip for Ken Burns editing. It only proceeds
 * for clips that pass hasVideoFlag or isVideoFlagL. It shows a progress HUD and builds a
 * RoiZoomController to size the frames. It then asks the RenderTask to render from time 0 with a
 * RenderCallback that collects both frames. The returned Future is kept in editor.pendingRender.
 * If rendering cannot start, the HUD is dismissed and the panel listener gets an
 * UnsupportedOperationException.
 */
package app.editor.preview;

import android.app.Activity;
import android.content.Context;

import app.iap.BitmapUtil;
import app.timeline.MediaClip;
import app.timeline.MediaTypeChecks;
import app.timeline.RoiSetting;
import app.timeline.TrackClip;
import app.ui.dialog.ProgressHud;

import java.util.concurrent.Future;

public class ExportTask
        implements Runnable
{
    public final KenBurnsController editor;
    public final TrackClip source;
    public final KenBurnsController.RenderTask roiListener;
    public final KenBurnsController.PanelListener callback;
    public final RoiSetting frame;

    public ExportTask(
            KenBurnsController controller,
            TrackClip clip,
            KenBurnsController.RenderTask renderTask,
            KenBurnsController.PanelListener listener,
            RoiSetting setting)
    {
        editor = controller;
        source = clip;
        roiListener = renderTask;
        callback = listener;
        frame = setting;
    }

    @Override
    public void run()
    {
        Future<Boolean> task;

        MediaClip clip = source.getTimelineClip();
        // The do/while(false) works as an OR: either check passing breaks out and continues,
        // otherwise the method returns before any HUD is shown or callback fired.
        do
        {
            if ( MediaTypeChecks.hasVideoFlag(clip) )
                break;
            if ( MediaTypeChecks.isVideoFlagL(clip) )
                break;
            return;
        }
        while ( false );
        BitmapUtil.roundedDegreesToExif( source.getUserRotate() );
        ProgressHud progress = ProgressHud.showHud((Context) KenBurnsController.getActivityRef(editor).get(), null, false, KenBurnsController.getDefaultDelay(), null);
        RoiZoomController viewport = new RoiZoomController((Activity) KenBurnsController.getActivityRef(editor).get());
        // Target size is the larger view side times the maximum zoom, rounded, capped at the GPU
        // texture limit; e.g. a 1080x1920 view with max zoom 2 gives 3840, reduced to 2048 if that
        // is the texture limit.
        int size = Math.min(Math.round(Math.max(viewport.getViewWidth(), viewport.getViewHeight()) * viewport.getMaxZoom()), BitmapUtil.getMaxTextureSize());
        if (roiListener != null)
        {
            task = roiListener.startRender(source, 0L, size, new RenderCallback(this, progress, viewport));
        } else
        {
            task = null;
        }
        // The Future is null either when no RenderTask was supplied or when startRender itself
        // returned null; both take the failure branch.
        if (task != null)
        {
            editor.pendingRender = task;
        } else
        {
            progress.dismiss();
            if ( this.callback != null )
            {
                callback.onError(new UnsupportedOperationException());
            }
        }
    }
}
