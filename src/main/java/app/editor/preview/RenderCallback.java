/*
 * Snapshot listener for ExportTask's key-frame render. It keeps rotated start and end bitmaps.
 * onComplete and onError post RenderCompleteTask or RenderErrorTask to the main thread, where the
 * HUD is dismissed. On success the frames are passed to the Ken Burns preview.
 */
package app.editor.preview;

import android.graphics.Bitmap;

import app.editor.preview2.FrameSnapshotter;
import app.iap.BitmapUtil;
import app.ui.dialog.ProgressHud;

import com.torletro.powerdirector.App;

public class RenderCallback
        implements FrameSnapshotter.SnapshotListener
{
    public final ExportTask owner;
    public final ProgressHud progress;
    public final RoiZoomController viewport;

    public Bitmap startFrame;
    public Bitmap endFrame;

    public RenderCallback(
            ExportTask task,
            ProgressHud hud,
            RoiZoomController zoomController)
    {
        owner = task;
        progress = hud;
        viewport = zoomController;

        startFrame = null;
        endFrame = null;
    }

    @Override
    public void onFrame(long time, Bitmap frame, int rotation)
    {
        startFrame = BitmapUtil.rotateBitmap(frame, rotation);
        // A single frame fills both key frames with the same bitmap, so start and end begin
        // identical.
        endFrame = startFrame;
    }

    @Override
    public void onDualFrame(long time1, long time2, Bitmap frame1, Bitmap frame2, int rotation)
    {
        startFrame = BitmapUtil.rotateBitmap(frame1, rotation);
        // Both frames get the same rotation, so start and end stay in the same orientation.
        endFrame = BitmapUtil.rotateBitmap(frame2, rotation);
    }

    @Override
    public void onError(Exception cause)
    {
        App.runOnMainThread( new RenderErrorTask(this, cause) );
    }

    @Override
    public void onComplete()
    {
        App.runOnMainThread( new RenderCompleteTask(this) );
    }
}
