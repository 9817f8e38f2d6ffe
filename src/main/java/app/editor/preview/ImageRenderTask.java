/*
 * Loads one frame of a clip at a given timestamp for the preview. It only continues when
 * callShowPreview returns true. It shows a progress HUD and sizes the request from a
 * RoiZoomController in the same way ExportTask does. It then calls the loader with an
 * ExportRenderCallback, whose completion tasks dismiss the HUD and deliver the frame or error. The
 * Future is kept in editor.loadTask, which those tasks clear.
 */
package app.editor.preview;

import android.view.View;

import app.iap.BitmapUtil;
import app.timeline.TrackClip;
import app.ui.dialog.ProgressHud;

import java.util.concurrent.Future;

public class ImageRenderTask
        implements Runnable
{
    public final PreviewController editor;
    public final View view;
    public final TrackClip source;
    public final PreviewController.PreviewListener callback;
    public final boolean keepAspect;
    public final PreviewController.PreviewLoader renderer;
    public final long time;

    public ImageRenderTask( final PreviewController controller, final View targetView, final TrackClip clip, final PreviewController.PreviewListener listener,
                     final boolean keepRatio, final PreviewController.PreviewLoader loader, final long timestamp) {
        editor = controller;
        view = targetView;
        source = clip;
        callback = listener;
        keepAspect = keepRatio;
        renderer = loader;
        time = timestamp;
    }

    @Override
    public void run()
    {
        Future<Boolean> task;

        // A false result stops here, before any HUD is shown or listener callback fired.
        if (!PreviewController.callShowPreview( editor , view, source, callback, keepAspect))
            return;

        ProgressHud progress = ProgressHud.showHud( PreviewController.getActivity( editor ), null, false, PreviewController.getFadeDelayMs(), null );

        RoiZoomController viewport = new RoiZoomController( PreviewController.getActivity( editor ) );

        // Example: a 720x1280 view with max zoom 3 asks for 3840, then the texture limit may lower
        // it, e.g. to 4096 -> 3840 unchanged, 2048 -> 2048.
        int size = Math.round(Math.max(viewport.getViewWidth(), viewport.getViewHeight()) * viewport.getMaxZoom());
        size = Math.min(size, BitmapUtil.getMaxTextureSize());
        if (renderer != null)
        {
            task = renderer.load(source, time, size, new ExportRenderCallback(this, progress, viewport));
        } else
        {
            task = null;
        }

        // Without a loader, or when load returns null, the HUD is closed at once and the listener
        // gets UnsupportedOperationException.
        if (task != null)
        {
            editor.loadTask = task;
        } else
        {
            progress.dismiss();
            if (callback != null)
            {
                callback.onError(new UnsupportedOperationException());
            }
        }
    }
}
