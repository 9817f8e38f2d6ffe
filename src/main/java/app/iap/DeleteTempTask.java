/*
 * Final detection step: reaches the first step's callback and file through five parent links,
 * reports done, then deletes the file.
 */
package app.iap;

public class DeleteTempTask extends DeviceCapabilityManager.DetectionCallback
{
    public final ReleaseTask parent;

    public DeleteTempTask(ReleaseTask parent)
    {
        super();
        this.parent = parent;
    }

    @Override
    public void onComplete()
    {
        parent.parent.parent.parent.parent.callback.onDone();
        parent.parent.parent.parent.parent.file.delete();
    }
}
