/*
 * Forwards each check change of a switch to SettingsStore as the default image-effect flag, using
 * the application context.
 */
package app.ui.dialog;

import android.widget.CompoundButton;

import app.util.SettingsStore;
import com.torletro.powerdirector.App;

/**
 * Stores the default-image-effect setting on every change of its switch.
 */
public class ToggleSettingListener implements CompoundButton.OnCheckedChangeListener {
    public final SettingsFragment owner;

    public ToggleSettingListener(SettingsFragment owner) {
        this.owner = owner;
    }

    /**
     * Android also calls this when code changes the checked state, so a programmatic setChecked is
     * stored too.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SettingsStore.setDefaultImageEffect(App.getAppContext(), isChecked);
    }
}
