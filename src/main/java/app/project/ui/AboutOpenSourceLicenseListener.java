/*
 * Opens OpenSourceLicenseActivity from the About screen on click, ignoring rapid repeat taps and
 * clicks while the activity is finishing.
 */
package app.project.ui;

import android.content.Intent;
import android.view.View;

import app.iap.TextFitUtil;

import com.torletro.powerdirector.project.AboutActivity;
import com.torletro.powerdirector.project.OpenSourceLicenseActivity;

public class AboutOpenSourceLicenseListener implements View.OnClickListener
{
    public final AboutActivity activity;

    public AboutOpenSourceLicenseListener(AboutActivity activity)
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

        Intent in = new Intent();
        in.setClass(activity, OpenSourceLicenseActivity.class);
        // Started with request code 20996, which comes back to the About activity with any result
        // the licence screen sets.
        activity.startActivityForResult(in, 20996);
    }
}
