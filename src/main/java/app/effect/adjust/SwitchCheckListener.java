/*
 * Passes each checked-state change of the button to the switch widget, covering both user taps and
 * setChecked calls made in code.
 */
package app.effect.adjust;

import android.widget.CompoundButton;

import com.torletro.powerdirector.widget.fxadjust.SwitchWidgetView;

public class SwitchCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final SwitchWidgetView view;

    public SwitchCheckListener(SwitchWidgetView view) {
        this.view = view;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SwitchWidgetView.applyCheckedState(view, isChecked);
    }
}
