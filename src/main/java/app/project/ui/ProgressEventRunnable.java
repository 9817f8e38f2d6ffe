/*
 * Applies one progress event to the previewer's controls when run. "begin" and "progress" show the
 * controls and "end" schedules them to hide; any other string, or any non-string, is ignored.
 */
package app.project.ui;

public class ProgressEventRunnable implements Runnable
{
    public final PreviewerResultListener owner;
    public final Object event;

    public ProgressEventRunnable(PreviewerResultListener owner, Object event)
    {
        this.owner = owner;
        this.event = event;
    }

    @Override
    public void run()
    {
        if (event instanceof String) {
            if ("begin".equals(event)) {
                owner.previewerHolder.showControls();
            } else if ("progress".equals(event)) {
                owner.previewerHolder.showControls();
            } else if ("end".equals(event)) {
                owner.previewerHolder.scheduleHide();
            }
        }
    }
}
