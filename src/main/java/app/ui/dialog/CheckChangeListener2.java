/*
 * Saves each checked-state change of a compound button as the snap setting through SettingsStore,
 * using the application context; the fragment passed in is only stored.
 */
package app.ui.dialog;

import android.widget.CompoundButton;

import com.torletro.powerdirector.App;

import app.util.SettingsStore;

/**
 * Stores the checked state of the switch in the settings.
 */
public class CheckChangeListener2 implements CompoundButton.OnCheckedChangeListener {

    private final SettingsFragment host;

    public CheckChangeListener2(SettingsFragment host) {
        super();
        this.host = host;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Runs on every change, including programmatic setChecked calls, so the setting always
        // follows the button.
        SettingsStore.setSnapEnabled(App.getAppContext(), isChecked);
    }

}
