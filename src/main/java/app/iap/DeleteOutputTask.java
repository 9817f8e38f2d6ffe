package app.iap;

import java.io.File;

/**
 * First step of the chained encoder detections; the last step runs the
 * callback and deletes the file.
 */
public class DeleteOutputTask extends DeviceCapabilityManager.DetectionCallback
{
    public final DeviceCapabilityManager detector;
    public final DeviceCapabilityManager.DoneCallback callback;
    public final File file;

    public DeleteOutputTask(DeviceCapabilityManager detector, DeviceCapabilityManager.DoneCallback callback, File file)
    {
        super();
        this.detector = detector;
        this.callback = callback;
        this.file = file;
    }

    @Override
    public void onComplete()
    {
        DeviceCapabilityManager.detect1080pOn(detector,
                new ReleaseChainTask3(this),
                callback);
    }
}
