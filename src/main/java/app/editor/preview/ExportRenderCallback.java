/*
 * Snapshot listener for an ImageRenderTask load. onFrame stores the rotated frame in previewFrame.
 * onComplete and onError post ExportCompleteTask or ExportErrorTask to the main thread, where the
 * HUD is dismissed and the frame or error is delivered. previewFrame is therefore written on the
 * snapshotter's calling thread and read on the main thread.
 */
package app.editor.preview;

import android.graphics.Bitmap;

import app.editor.preview2.FrameSnapshotter;
import app.iap.BitmapUtil;
import app.ui.dialog.ProgressHud;

import com.torletro.powerdirector.App;

public class ExportRenderCallback
        implements FrameSnapshotter.SnapshotListener
{
    public final ImageRenderTask task;
    public final ProgressHud progress;
    public final RoiZoomController viewport;

    public Bitmap previewFrame;

    public ExportRenderCallback( final ImageRenderTask renderTask, final ProgressHud hud, final RoiZoomController zoomController )
    {
        task = renderTask;
        progress = hud;
        viewport = zoomController;
        previewFrame = null;
    }

    @Override
    public void onFrame( long time, Bitmap frame, int rotation )
    {
        // If several frames arrive, each one replaces the previous frame; only the last is shown.
        previewFrame = BitmapUtil.rotateBitmap(frame, rotation);
    }

    @Override
    public void onDualFrame( long time1, long time2, Bitmap frame1, Bitmap frame2, int rotation ) { }

    @Override
    public void onError( final Exception cause )
    {
        App.runOnMainThread( new ExportErrorTask( this, cause ) );
    }

    @Override
    public void onComplete()
    {
        App.runOnMainThread( new ExportCompleteTask( this ) );
    }
}
