/*
 * Saves each checked-state change of the toggle straight into SettingsStore as the
 * continue-playing-after-seeking preference, using the application context rather than the parent
 * fragment.
 */
package app.ui.dialog;

import android.widget.CompoundButton;

import app.util.SettingsStore;

import com.torletro.powerdirector.App;

public class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final SettingsFragment parent;

    public CheckChangeListener(SettingsFragment owner) {
        this.parent = owner;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SettingsStore.setContinuePlayingAfterSeeking(App.getAppContext(), isChecked);
    }
}
