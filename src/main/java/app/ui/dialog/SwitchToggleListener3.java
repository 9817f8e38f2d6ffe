/*
 * Click listener that flips the checked state of the Switch it was built with, so a tap on a
 * larger area, such as a settings row, toggles the switch as a tap on the switch would.
 */
package app.ui.dialog;

import android.view.View;
import android.widget.Switch;

public class SwitchToggleListener3 implements View.OnClickListener
{
    public final SettingsFragment dialog;
    public final Switch switchView;

    public SwitchToggleListener3(SettingsFragment dialog, Switch switchView) {
        this.dialog = dialog;
        this.switchView = switchView;
    }

    @Override
    public void onClick(View view) {
        switchView.setChecked(!switchView.isChecked());
    }
}
