/*
 * Opens the address in the privacy_policy_url string resource with ACTION_VIEW when clicked on the
 * About screen. Rapid repeat taps and clicks while the activity is finishing are dropped.
 */
package app.project.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.iap.TextFitUtil;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.project.AboutActivity;

public class AboutPrivacyPolicyListener implements View.OnClickListener
{
    public final AboutActivity activity;

    public AboutPrivacyPolicyListener(AboutActivity activity)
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

        String privacyPolicyUrl = activity.getString(R.string.privacy_policy_url);
        // A null or empty resource ends the click quietly instead of launching a viewer with no
        // address.
        if (privacyPolicyUrl == null || privacyPolicyUrl.isEmpty()) {
            return;
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(privacyPolicyUrl));
            activity.startActivity(intent);
        }
    }
}
