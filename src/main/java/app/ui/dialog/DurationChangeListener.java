/*
 * Applies a duration chosen in TransitionOptionsDialog: it stores the value in SettingsStore and,
 * when there is a label, shows it in seconds.
 */
package app.ui.dialog;

import app.util.SettingsStore;
import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

import java.util.Locale;

public class DurationChangeListener implements TransitionOptionsDialog.ApplyListener {
    public final ImageDurationClickListener owner;

    public DurationChangeListener(ImageDurationClickListener owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onApply(TransitionOptionsDialog.TransitionOptions options) {
        SettingsStore.setImageDurationMs(App.getAppContext(), options.getDuration());
        if (null != owner.durationText) {
            // Dividing by 1E06 gives seconds, so 2500000 shows as "2.5" followed by the unit
            // string. Locale.US keeps the decimal point a dot.
            owner.durationText.setText(String.format(Locale.US, "%.1f %s", (double)options.getDuration() / 1E06, owner.fragment.getString(R.string.unit_second)));
        }
    }
}
