/*
 * Click listener that flips the checked state of the given switch. The fragment passed in is only
 * stored.
 */
package app.ui.dialog;

import android.view.View;
import android.widget.Switch;

public class SwitchToggleListener implements View.OnClickListener {

    private final SettingsFragment host;

    private final Switch switchView;

    public SwitchToggleListener(SettingsFragment host, Switch mSwitch) {
        this.host = host;
        switchView = mSwitch;
    }

    /**
     * Toggles the switch.
     *
     * @param view The clicked view.
     */
    @Override
    public void onClick(View view) {
        // setChecked notifies any OnCheckedChangeListener set on the switch, so a listener such as
        // CheckChangeListener2 saves the new value.
        switchView.setChecked(!switchView.isChecked());
    }

}
