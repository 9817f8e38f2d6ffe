/*
 * Decides how the chain ends. When DeviceCapabilityManager.isEnabled() holds, it runs the 2160p
 * 60fps detection and then DeleteTempTask; otherwise it finishes at once by reporting done and
 * deleting the file.
 */
package app.iap;

public class ReleaseTask extends DeviceCapabilityManager.DetectionCallback
{
    public final ReleaseChainTask parent;

    public ReleaseTask(ReleaseChainTask parent)
    {
        super();
        this.parent = parent;
    }

    @Override
    public void onComplete()
    {
        if(DeviceCapabilityManager.isEnabled())
        {
            DeviceCapabilityManager.detect2160p60On(parent.parent.parent.parent.detector,
                    new DeleteTempTask(this),
                    parent.parent.parent.parent.callback);
        }
        else
        {
            parent.parent.parent.parent.callback.onDone();
            parent.parent.parent.parent.file.delete();
        }
    }
}
