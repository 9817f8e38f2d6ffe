/*
 * Starts the 1080p 60fps detection using the detector and done callback of the DeleteOutputTask
 * three parents up, continuing with a ReleaseTask.
 */
package app.iap;

public class ReleaseChainTask extends DeviceCapabilityManager.DetectionCallback
{
    public final ReleaseChainTask2 parent;

    public ReleaseChainTask(ReleaseChainTask2 parent)
    {
        super();
        this.parent = parent;
    }

    @Override
    public void onComplete()
    {
        DeviceCapabilityManager.detect1080p60On(parent.parent.parent.detector,
                new ReleaseTask(this),
                parent.parent.parent.callback);
    }
}
