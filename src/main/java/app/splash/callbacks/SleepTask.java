package app.splash.callbacks;

import android.os.SystemClock;

/**
 * A simple async task implementation that delays until the {@code delayMillis}
 * have passed then completes.
 */
public class SleepTask extends ListenerAsyncTask
{
    public final long delayMillis;

    public SleepTask(long delayMillis)
    {
        this.delayMillis = delayMillis;
    }

    @Override
    public Void doInBackground(Void... ignored)
    {
        // SystemClock.sleep keeps waiting through interruption, so interrupting does not cut this
        // task short.
        SystemClock.sleep(delayMillis);

        return null;
    }
}
