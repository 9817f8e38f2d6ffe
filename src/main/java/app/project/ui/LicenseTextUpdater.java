/*
 * When run, puts the licence text captured at construction into the textCESARLicnese view of the
 * load task's activity. If that view is not found, nothing changes.
 */
package app.project.ui;

import android.widget.TextView;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.project.OpenSourceLicenseActivity;

public class LicenseTextUpdater implements Runnable
{
    public final OpenSourceLicenseActivity.LicenseLoadTask host;
    public final String licenseText;

    public LicenseTextUpdater(OpenSourceLicenseActivity.LicenseLoadTask host, String licenseText)
    {
        this.host = host;
        this.licenseText = licenseText;
    }

    @Override
    public void run()
    {
        TextView page = (TextView) host.activity.findViewById(R.id.textCESARLicnese);
        if (page != null) {
            page.setText(licenseText);
        }
    }
}
