/*
 * Handles the end of a trial 720p-to-720p encode. It writes the 720 encode flag into the
 * detector's store from the final status and logs the outcome with the device info. It then closes
 * the asset descriptor and posts the next detection task.
 */
package app.iap;

import android.content.res.AssetFileDescriptor;
import android.util.Log;

import app.diagnostics.IoUtils;
import media.transcode.Transcoder;

public class Detect720pListener implements Transcoder.TranscodeListener
{
    public final DeviceCapabilityManager detector;
    public final AssetFileDescriptor descriptor;
    public final DeviceCapabilityManager.DetectionCallback task;

    public Detect720pListener(DeviceCapabilityManager detector,
                              AssetFileDescriptor descriptor,
                              DeviceCapabilityManager.DetectionCallback task)
    {
        this.detector = detector;
        this.descriptor = descriptor;
        this.task = task;
    }

    @Override
    public void onTranscodeFinished(Transcoder transcoder)
    {
        // An unfinished transcode stores nothing and sends no event, leaving the earlier flag in
        // place.
        if(transcoder.isFinished())
        {
            Transcoder.TranscodeStatus status = transcoder.getStatus();
            Log.i(DeviceCapabilityManager.getTag(), "Detecting 720P "+
                    "finished: " + status + ", " +
                    transcoder.getTranscodeTimeMs() + "ms");

            // Only STATUS_SUCCESS marks 720p as supported; every other status marks it
            // unsupported.
            if(Transcoder.TranscodeStatus.STATUS_SUCCESS == status)
            {
                DeviceCapabilityManager.getStore(this.detector)
                        .set720EncodeSupported(true);

                Analytics.logEvent("Detect",
                        "encode_720p_to_720p",
                        "supported",
                        DeviceCapabilityManager.getDeviceInfo(this.detector));
            }
            else
            {
                DeviceCapabilityManager.getStore(this.detector)
                        .set720EncodeSupported(false);

                Analytics.logEvent("Detect",
                        "encode_720p_to_720p",
                        "unsupported",
                        DeviceCapabilityManager.getDeviceInfo(this.detector));
            }
        }

        // Runs in every case, so the descriptor is freed and the following task is posted even
        // when nothing was recorded.
        IoUtils.close(this.descriptor);
        this.task.post();
    }

    /**
     * Progress is ignored.
     */
    @Override
    public void onProgress(int percentage)
    {

    }
}
