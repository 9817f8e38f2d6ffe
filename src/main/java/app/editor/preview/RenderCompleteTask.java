/*
 * Finishes ExportTask's render on the main thread. It dismisses the HUD and clears
 * editor.pendingRender. If either frame is missing it reports UnsupportedOperationException.
 * Otherwise it installs the listener and ROI setting, sets the mode from the setting's type (0
 * when the setting is null), and loads the preview with both frames.
 */
package app.editor.preview;

import app.timeline.RoiSetting;

public class RenderCompleteTask
        implements Runnable
{
    public final RenderCallback task;

    public RenderCompleteTask( RenderCallback callback )
    {
        task = callback;
    }

    @Override
    public void run()
    {
        task.progress.dismiss();
        task.owner.editor.pendingRender = null;
        if ((task.startFrame == null) || (task.endFrame == null))
        {
            if (( task.owner.callback != null) )
            {
                task.owner.callback.onError(new UnsupportedOperationException());
            }
        } else
        {
            // The listener is only attached on success, so DismissTask and the click handlers only
            // notify it once a preview exists.
            KenBurnsController.setListener(task.owner.editor, task.owner.callback);
            KenBurnsController.setParams(task.owner.editor, task.owner.frame);
            KenBurnsController controller = task.owner.editor;
            RoiSetting setting = task.owner.frame;
            KenBurnsController.setMode(controller, setting != null ? setting.getType() : 0);
            KenBurnsController.doLoadPreview(task.owner.editor, task.viewport, task.startFrame, task.endFrame, task.owner.frame);
            // The controller now holds the frames, so the callback drops its own references.
            task.startFrame = null;
            task.endFrame = null;
        }

    }
}
