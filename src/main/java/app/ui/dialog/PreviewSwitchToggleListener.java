/*
 * Flips the captured Switch on each click of the view it listens to. Because the state always
 * changes, the switch's checked-change listener runs as well.
 */
package app.ui.dialog;

import android.view.View;
import android.widget.Switch;

public class PreviewSwitchToggleListener implements View.OnClickListener {

    private final SettingsFragment owner;
    private final Switch toggle;

    PreviewSwitchToggleListener(SettingsFragment owner, Switch sw) {
        this.owner = owner;
        this.toggle = sw;
    }

    @Override
    public void onClick(View v) {
        toggle.setChecked(!toggle.isChecked());
    }

}
