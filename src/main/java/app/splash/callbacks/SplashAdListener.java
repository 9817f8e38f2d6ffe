/*
 * Sets the splash activity's adReady flag and calls navigateOnUiThread whether the ad loads or
 * fails, so both outcomes take exactly the same path.
 */
package app.splash.callbacks;

import ad.facebook.AdController;

import com.torletro.powerdirector.splash.SplashActivity;

public class SplashAdListener implements AdController.LoadCallback
{
    public final SplashActivity activity;

    public SplashAdListener(SplashActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onLoaded()
    {
        activity.adReady = true;
        activity.navigateOnUiThread();
    }

    @Override
    public void onFailed()
    {
        activity.adReady = true;
        activity.navigateOnUiThread();
    }
}
