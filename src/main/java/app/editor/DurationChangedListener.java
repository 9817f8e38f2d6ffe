/*
 * Applies the transition options dialog's duration to the editor, using its all-photos and
 * all-PiPs flags. When the duration is marked as default, it is also saved in settings and shown
 * on the settings duration label.
 */
package app.editor;

import android.widget.TextView;

import app.ui.dialog.TransitionOptionsDialog;
import app.util.SettingsStore;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.EditorActivity;

import java.util.Locale;

public class DurationChangedListener implements TransitionOptionsDialog.ApplyListener {

    public final EditorActivity activity;

    public DurationChangedListener(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onApply(TransitionOptionsDialog.TransitionOptions options) {

        long duration = options.getDuration();

        boolean applyAllPhotos = options.isApplyAllPhotos();
        boolean applyAllPips = options.isApplyAllPips();
        boolean applyAsDefault = options.isApplyAsDefault();

        // apply changes now
        EditorActivity.getEditor(activity).applyDefaultDuration(duration, applyAllPhotos, applyAllPips);

        if (applyAsDefault) {
            // Store the new default duration in Settings store
            SettingsStore.setImageDurationMs(App.getAppContext(), duration);

            TextView v = activity.findViewById(R.id.settings_default_image_duration_value);

            // findViewById returns null when the id is not in the current layout, and then only
            // the label update is skipped.
            if (v != null) {
                // Dividing by 1E06 prints one decimal, so 2500000 shows as "2.5" followed by the
                // unit string. Locale.US keeps the decimal point a dot.
                v.setText(String.format(Locale.US, "%.1f %s", options.getDuration() / 1E06, activity.getString(R.string.unit_second)));
            }
        }
    }
}
