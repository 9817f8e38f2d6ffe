/*
 * Apply handler for the default transition duration dialog: it saves the chosen duration in
 * settings and, when a label was given, shows the value in seconds.
 */
package app.ui.dialog;

import app.util.SettingsStore;
import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

import java.util.Locale;

public class FrameDurationListener implements TransitionOptionsDialog.ApplyListener {

    public final DurationEditClickListener owner;

    public FrameDurationListener(DurationEditClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onApply(TransitionOptionsDialog.TransitionOptions options) {
        SettingsStore.setTransitionDurationMs(App.getAppContext(), options.getDuration());
        if (owner.durationView != null) {
            // Divides by 1,000,000 and formats with one decimal, so 2500000 shows as "2.5"
            // followed by the seconds unit string.
            owner.durationView.setText(String.format(Locale.US, "%.1f %s", options.getDuration() / 1000000.0,
                    owner.owner.getString(R.string.unit_second)));
        }
    }
}
