/*
 * Saves the switch's checked state as the show-premium-content preference in SettingsStore,
 * through the application context.
 */
package app.ui.dialog;

import android.widget.CompoundButton;

import com.torletro.powerdirector.App;

import app.util.SettingsStore;

public class AltModeCheckListener implements CompoundButton.OnCheckedChangeListener {

    private final SettingsFragment owner;

    AltModeCheckListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Programmatic setChecked calls reach this too, so every state change is saved.
        SettingsStore.setShowPremiumContent(App.getAppContext(), isChecked);
    }

}
