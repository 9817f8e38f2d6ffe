/*
 * Runnable wrapper that calls the splash activity's navigateToNextPage when run, so that step can
 * be scheduled as a task.
 */
package app.splash.callbacks;

import com.torletro.powerdirector.splash.SplashActivity;

public class SplashFinishTask implements Runnable
{
    public final SplashActivity activity;

    public SplashFinishTask(SplashActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.navigateToNextPage();
    }
}
