/*
 * Without a network connection, shows a toast and stops. Otherwise it asks the settings fragment
 * to finish its settings through finishSettingsOf.
 */
package app.ui.dialog;

import android.view.View;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

public class ReconnectClickListener implements View.OnClickListener {
    public final SettingsFragment owner;

    public ReconnectClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (!App.isNetworkAvailable()) {
            App.showShortToast(R.string.network_not_available);
            return;
        }
        SettingsFragment.finishSettingsOf(owner);
    }
}
