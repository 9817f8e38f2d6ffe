/*
 * Starts cloud login when the button is clicked, but only if the network check passes. Otherwise
 * it shows a short toast and does nothing more.
 */
package ad.projectlist;

import android.view.View;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

import app.cloud.drive.upload.SignInManager;

public class CloudLoginClickListener implements View.OnClickListener {
    public final ProjectListPanel panel;

    public CloudLoginClickListener(ProjectListPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        if (!App.isNetworkReachable(3L)) {
            App.showShortToast(R.string.network_not_available);
            return;
        }
        // The flow begins with a sign-out, and CloudLoginCallback2 wraps this listener so that
        // later callbacks can reach the panel.
        SignInManager.getInstance().signOut(new CloudLoginCallback2(this));
    }
}
