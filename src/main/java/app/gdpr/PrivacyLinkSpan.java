/*
 * A clickable text span on the GDPR confirm screen. When the device is online, it opens
 * GDPRWebActivity and passes the URL from buildPrivacyUrl as the kPRIVACY_POLICY_URL extra. When
 * there is no network, it shows an alert with only an OK button.
 */
package app.gdpr;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;

import com.torletro.clgdpr.GDPRConfirmActivity;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.clgdpr.GDPRWebActivity;

public class PrivacyLinkSpan extends ClickableSpan {
    public final GDPRConfirmActivity activity;

    public PrivacyLinkSpan(GDPRConfirmActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        if(activity.isNetworkConnected()) {
            Intent intent = new Intent(activity, GDPRWebActivity.class);
            intent.putExtra("kPRIVACY_POLICY_URL", activity.buildPrivacyUrl());
            activity.startActivity(intent);
        }
        else {
            // The OK button has a null listener, so pressing it only dismisses the alert.
            new AlertDialog.Builder(activity)
                    .setMessage(R.string.gdpr_no_network)
                    .setPositiveButton(R.string.gdpr_ok, null)
                    .show();
        }
        Log.d("[makeLinkClickable]", "in");
    }
}
