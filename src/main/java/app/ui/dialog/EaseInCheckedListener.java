/*
 * Forwards the ease-in switch state to the SpeedControlFragment callback. That callback is null
 * before onAttach and after onDetach, and changes in those periods are dropped.
 */
package app.ui.dialog;

import android.widget.CompoundButton;

public class EaseInCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final SpeedControlFragment fragment;

    public EaseInCheckedListener(final SpeedControlFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (SpeedControlFragment.getCallback(fragment) != null) {
            SpeedControlFragment.getCallback(fragment).setEaseInEnabled(isChecked);
        }
    }
}
