/*
 * Starts the 2160p detection with the detector and done callback of the DeleteOutputTask two
 * parents up, passing on to a ReleaseChainTask.
 */
package app.iap;

public class ReleaseChainTask2 extends DeviceCapabilityManager.DetectionCallback
{
    public final ReleaseChainTask3 parent;

    public ReleaseChainTask2(ReleaseChainTask3 parent)
    {
        super();
        this.parent = parent;
    }

    @Override
    public void onComplete()
    {
        DeviceCapabilityManager.detect2160pOn(parent.parent.detector,
                new ReleaseChainTask(this),
                parent.parent.callback);
    }
}
