/*
 * Click handler for a SettingsFragment row that opens a TransitionOptionsDialog for the default
 * title duration. The dialog is prefilled from SettingsStore, and the result goes to a
 * FrameDurationListener2, which is handed this listener and so its label field.
 */
package app.ui.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import app.util.SettingsStore;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.EditorActivity;

public class DurationClickListener implements View.OnClickListener {
    public final SettingsFragment fragment;
    public final TextView label;

    public DurationClickListener(SettingsFragment parentFragment, TextView textView) {
        this.fragment = parentFragment;
        this.label = textView;
    }

    @Override
    public void onClick(View v) {
        Activity activity = this.fragment.getActivity();
        // Skipped when the fragment is detached (null activity) or is hosted by any activity other
        // than EditorActivity.
        if (activity != null && (activity instanceof EditorActivity)) {
            TransitionOptionsDialog.TransitionOptions options = new TransitionOptionsDialog.TransitionOptions();
            // Reads the stored title duration, passing 5000000 as the default argument; the min
            // and max set below use the same units.
            options.setDuration(SettingsStore.getTitleDurationMs(App.getAppContext(), 5000000L));
            TransitionOptionsDialog dialog = new TransitionOptionsDialog();
            dialog.setOptions(options);
            // Hides the transitions checkbox, so only the duration is edited here.
            dialog.setShowTransitionsCheck(false);
            dialog.setTitle(this.fragment.getString(R.string.default_title_duration));
            // Together with the next line, this bounds the chosen value to 500000..9500000, which
            // is 0.1 to 1.9 times the 5000000 default.
            dialog.setMinDuration(500000L);
            dialog.setMaxDuration(9500000L);
            dialog.setApplyListener(new FrameDurationListener2(this));
            dialog.show(this.fragment.getFragmentManager(), null);
        }
    }
}
