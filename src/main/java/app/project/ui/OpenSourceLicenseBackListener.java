/*
 * Passes a click on the open source licence screen's back control to the activity's own back
 * handling. Rapid repeat taps and clicks once the activity is finishing are ignored.
 */
package app.project.ui;

import android.view.View;

import app.iap.TextFitUtil;

import com.torletro.powerdirector.project.OpenSourceLicenseActivity;

public class OpenSourceLicenseBackListener implements View.OnClickListener
{
    public final OpenSourceLicenseActivity activity;

    public OpenSourceLicenseBackListener(OpenSourceLicenseActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view)
    {
        if (TextFitUtil.isRapidClick()) {
            return;
        }

        if (activity.isFinishing()) {
            return;
        }

        activity.onBackPressed();
    }
}
