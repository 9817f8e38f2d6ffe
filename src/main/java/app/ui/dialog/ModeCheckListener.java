/*
 * Saves each checked-state change of the switch as the show-notification preference in
 * SettingsStore, through the application context.
 */
package app.ui.dialog;

import android.widget.CompoundButton;

import com.torletro.powerdirector.App;

import app.util.SettingsStore;

public class ModeCheckListener implements CompoundButton.OnCheckedChangeListener {

    private final SettingsFragment owner;

    ModeCheckListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Changes made with setChecked, as well as taps, are written here.
        SettingsStore.setShowNotification(App.getAppContext(), isChecked);
    }

}
