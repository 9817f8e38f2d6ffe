/*
 * Opens the owning UpgradeDialog's demo video when the demo tile is clicked, ignoring rapid repeat
 * clicks and showing a no-network toast instead when the network is down.
 */
package app.ui.dialog;

import android.view.View;

import app.iap.TextFitUtil;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

public class WatchDemoClickListener implements View.OnClickListener {

    public final UpgradeDialog.ItemAdapter adapter;

    public WatchDemoClickListener(UpgradeDialog.ItemAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        if (TextFitUtil.isRapidClick()) {
            return;
        }
        if (!App.isNetworkAvailable()) {
            App.showShortToast(R.string.network_not_available);
            return;
        }
        UpgradeDialog dialog = adapter.getOwner();
        UpgradeDialog.showVideo(dialog, UpgradeDialog.getVideoUrl(dialog));
    }

}
