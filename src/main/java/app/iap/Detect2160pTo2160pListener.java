/*
 * Handles the end of a trial 2160p-to-2160p encode and stores whether it succeeded as the UHD
 * encode flag in the detector's store. It logs the result with the device info, then closes the
 * asset descriptor and posts the next detection task.
 */
package app.iap;

import android.content.res.AssetFileDescriptor;
import android.util.Log;

import app.diagnostics.IoUtils;
import media.transcode.Transcoder;

public class Detect2160pTo2160pListener implements Transcoder.TranscodeListener
{
    public final DeviceCapabilityManager detector;
    public final AssetFileDescriptor descriptor;
    public final DeviceCapabilityManager.DetectionCallback task;

    public Detect2160pTo2160pListener(DeviceCapabilityManager detector,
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
        // No store or analytics update happens unless the transcode finished; the old flag value
        // then remains.
        if(transcoder.isFinished())
        {
            Transcoder.TranscodeStatus status = transcoder.getStatus();
            Log.i(DeviceCapabilityManager.getTag(), "Detecting 2160P "+
                    "finished: " + status + ", " +
                    transcoder.getTranscodeTimeMs() + "ms");

            // Any status that is not STATUS_SUCCESS is recorded and reported as unsupported.
            if(Transcoder.TranscodeStatus.STATUS_SUCCESS == status)
            {
                DeviceCapabilityManager.getStore(this.detector)
                        .setUhdEncodeSupported(true);

                Analytics.logEvent("Detect",
                        "encode_2160p_to_2160p",
                        "supported",
                        DeviceCapabilityManager.getDeviceInfo(this.detector));
            }
            else
            {
                DeviceCapabilityManager.getStore(this.detector)
                        .setUhdEncodeSupported(false);

                Analytics.logEvent("Detect",
                        "encode_2160p_to_2160p",
                        "unsupported",
                        DeviceCapabilityManager.getDeviceInfo(this.detector));
            }
        }

        // These steps run outside the finished check, so the descriptor is closed and the next
        // task is posted in both outcomes.
        IoUtils.close(this.descriptor);
        this.task.post();
    }

    /**
     * Progress callbacks carry no information the detection needs.
     */
    @Override
    public void onProgress(int percentage)
    {

    }
}
