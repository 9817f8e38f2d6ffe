/*
 * Starts the 2160p-to-1080p detection with its parent DeleteOutputTask's detector and done
 * callback, chaining a ReleaseChainTask2 as the next step.
 */
package app.iap;

public class ReleaseChainTask3 extends DeviceCapabilityManager.DetectionCallback
{
    public final DeleteOutputTask parent;

    public ReleaseChainTask3(DeleteOutputTask parent)
    {
        super();
        this.parent = parent;
    }

    @Override
    public void onComplete()
    {
        DeviceCapabilityManager.detect2160pTo1080pOn(parent.detector,
                new ReleaseChainTask2(this),
                parent.callback);
    }
}
