/*
 * Final detection step: reports completion through the done callback and only then deletes the
 * given file, so the callback runs even if deletion fails.
 */
package app.iap;

import java.io.File;

public class CleanupTask extends DeviceCapabilityManager.DetectionCallback
{
    public final DeviceCapabilityManager detector;
    public final DeviceCapabilityManager.DoneCallback callback;
    public final File file;

    public CleanupTask(DeviceCapabilityManager detector, DeviceCapabilityManager.DoneCallback callback, File file)
    {
        super();
        this.detector = detector;
        this.callback = callback;
        this.file = file;
    }

    @Override
    public void onComplete()
    {
        callback.onDone();
        file.delete();
    }
}
