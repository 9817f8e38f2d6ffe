/*
 * Receives GDPR consent outcomes for the splash activity. onAccept calls startLaunchOnce(true) and
 * then logs an accepted event to analytics, while onProceed does nothing.
 */
package app.splash.callbacks;

import app.gdpr.GdprManager;

import app.iap.FlurryAnalytics;

import com.torletro.powerdirector.splash.SplashActivity;

public class GdprConsentListener implements GdprManager.GdprListener
{
    public final SplashActivity activity;

    public GdprConsentListener(SplashActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onAccept()
    {
        activity.startLaunchOnce(true);
        FlurryAnalytics.logSimpleEvent("Splash_Page_GDPR_Accepted");
    }

    @Override
    public void onProceed()
    {

    }
}
