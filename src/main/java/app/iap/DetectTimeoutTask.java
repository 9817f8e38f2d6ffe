/*
 * Timer task that interrupts a detection transcode thread still running when the timer fires, then
 * reports done so the waiting side is not left hanging.
 */
package app.iap;

import android.util.Log;

import java.util.TimerTask;

import media.transcode.Transcoder;

public class DetectTimeoutTask extends TimerTask
{
    public final Transcoder detectTask;
    public final DeviceCapabilityManager.DoneCallback callback;

    public DetectTimeoutTask(Transcoder detectTask, DeviceCapabilityManager.DoneCallback callback)
    {
        super();
        this.detectTask = detectTask;
        this.callback = callback;
    }

    @Override
    public void run()
    {
        // All three checks must hold; a transcoder that is finished, no longer alive or already
        // interrupted is left alone, and the callback is not called from here.
        if(!detectTask.isFinished() &&
            detectTask.isAlive() &&
            !detectTask.isInterrupted())
        {
            Log.w(DeviceCapabilityManager.getTag(),
                    "Interrupt "+ detectTask.getName() + " bcz timed out");

            detectTask.interrupt();

            if(callback != null)
                callback.onDone();
        }
    }
}
