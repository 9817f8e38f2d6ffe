/*
 * Handles a settings click by opening a TransitionOptionsDialog that edits the default image
 * duration. The dialog is seeded from SettingsStore, and the result is written back by
 * DurationChangeListener.
 */
package app.ui.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import app.util.SettingsStore;
import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.EditorActivity;

public class ImageDurationClickListener implements View.OnClickListener {
    public final SettingsFragment fragment;
    public final TextView durationText;

    public ImageDurationClickListener(SettingsFragment fragment, TextView durationText) {
        super();

        this.fragment = fragment;
        this.durationText = durationText;
    }

    @Override
    public void onClick(View v) {
        Activity activity = fragment.getActivity();
        // Nothing happens unless the fragment is attached to an EditorActivity.
        if (null != activity && activity instanceof EditorActivity) {
            TransitionOptionsDialog.TransitionOptions options = new TransitionOptionsDialog.TransitionOptions();
            // Durations use units where 1E06 is one second, so the default 5000000 is 5.0 s, and
            // the limits 500000 and 9500000 are 0.5 s and 9.5 s.
            options.setDuration(SettingsStore.getImageDurationMs(App.getAppContext(), 5000000L));

            TransitionOptionsDialog dialog = new TransitionOptionsDialog();
            dialog.setOptions(options);
            dialog.setShowTransitionsCheck(false);
            dialog.setTitle(fragment.getString(R.string.default_image_duration));
            dialog.setMinDuration(500000L);
            dialog.setMaxDuration(9500000L);
            dialog.setApplyListener(new DurationChangeListener(this));
            dialog.show(fragment.getFragmentManager(), null);
        }
    }
}
