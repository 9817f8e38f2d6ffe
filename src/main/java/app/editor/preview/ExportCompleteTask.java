/*
 * Finishes an ImageRenderTask frame load on the main thread. It dismisses the progress HUD and
 * clears the Future that ImageRenderTask stored in the controller's loadTask. It then reports an
 * error if no frame arrived, or otherwise shows the frame with the viewport and preview item.
 */
package app.editor.preview;

import android.graphics.Bitmap;
import android.view.View;

import app.timeline.RoiSetting;
import app.timeline.TrackClip;

public class ExportCompleteTask
        implements Runnable
{
    public final ExportRenderCallback task;

    public ExportCompleteTask(
            ExportRenderCallback callback)
    {
        task = callback;
    }

    @Override
    public void run()
    {
        task.progress.dismiss();
        ImageRenderTask renderTask = task.task;
        PreviewController controller = task.task.editor;
        controller.loadTask = null;
        // previewFrame stays null when ExportRenderCallback.onFrame was never called (for example
        // when only dual frames arrived), so completion is reported as an
        // UnsupportedOperationException.
        if ( task.previewFrame == null)
        {
            if ( renderTask.callback != null )
                renderTask.callback.onError(new UnsupportedOperationException());
        } else
        {
            RoiZoomController viewport = task.viewport;
            View view = PreviewController.getPreviewView(task.task.editor);
            Bitmap frame = task.previewFrame;
            RoiSetting item = PreviewController.getPreviewItem(task.task.editor);
            PreviewController.callShowFrame(controller, viewport, view, frame, item);
            // The bitmap has been handed to callShowFrame, so the callback drops its own reference
            // to it.
            task.previewFrame = null;
        }
    }
}
