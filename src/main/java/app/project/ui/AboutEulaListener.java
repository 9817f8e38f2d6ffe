/*
 * Opens the address in the privacy_eula_url string resource with ACTION_VIEW when clicked on the
 * About screen. It launches nothing on rapid repeat taps, on clicks that arrive while the activity
 * is finishing, or when the address is null or empty.
 */
package app.project.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.iap.TextFitUtil;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.project.AboutActivity;

public class AboutEulaListener implements View.OnClickListener
{
    public final AboutActivity activity;

    public AboutEulaListener(AboutActivity activity)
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

        String eulaUrl = activity.getString(R.string.privacy_eula_url);
        if (eulaUrl == null || eulaUrl.isEmpty()) {
            return;
        }
        Intent in = new Intent(Intent.ACTION_VIEW);
        in.setData(Uri.parse(eulaUrl));
        activity.startActivity(in);
    }
}
