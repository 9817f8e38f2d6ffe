/*
 * Apply handler for the title duration dialog: it stores the chosen duration as the title duration
 * setting and, if a label exists, shows the value in seconds.
 */
package app.ui.dialog;

import app.util.SettingsStore;
import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

import java.util.Locale;

public class FrameDurationListener2 implements TransitionOptionsDialog.ApplyListener {

    public final DurationClickListener owner;

    public FrameDurationListener2(DurationClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onApply(TransitionOptionsDialog.TransitionOptions options) {
        SettingsStore.setTitleDurationMs(App.getAppContext(), options.getDuration());
        if (owner.label != null) {
            // The US locale keeps the decimal separator a dot on every device; 3000000 is shown as
            // "3.0" plus the unit.
            owner.label.setText(String.format(Locale.US, "%.1f %s", options.getDuration() / 1000000.0,
                    owner.fragment.getString(R.string.unit_second)));
        }
    }
}
