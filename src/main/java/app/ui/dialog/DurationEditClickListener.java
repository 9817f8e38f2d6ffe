/*
 * Click handler on the settings screen that opens a transition options dialog for editing the
 * default transition duration. It acts only when the fragment is attached to an EditorActivity. It
 * seeds the dialog with the stored duration and hides the transitions checkbox. It then hands the
 * dialog a FrameDurationListener, which saves the chosen value and refreshes durationView.
 */
package app.ui.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import app.util.SettingsStore;
import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.EditorActivity;

public class DurationEditClickListener implements View.OnClickListener {

    public final SettingsFragment owner;
    public final TextView durationView;

    public DurationEditClickListener(SettingsFragment owner, TextView durationView) {
        this.owner = owner;
        this.durationView = durationView;
    }

    @Override
    public void onClick(View v) {
        Activity activity = owner.getActivity();
        if (activity != null && activity instanceof EditorActivity) {
            TransitionOptionsDialog.TransitionOptions transitionOption = new TransitionOptionsDialog.TransitionOptions();
            // Passes 2000000 as the default value; FrameDurationListener would display that as 2.0
            // seconds.
            transitionOption.setDuration(SettingsStore.getTransitionDurationMs(App.getAppContext(), 2000000L));
            TransitionOptionsDialog dlg = new TransitionOptionsDialog();
            dlg.setOptions(transitionOption);
            dlg.setShowTransitionsCheck(false);
            dlg.setTitle(owner.getString(R.string.default_transition_duration));
            dlg.setApplyListener(new FrameDurationListener(this));
            dlg.show(owner.getFragmentManager(), null);
        }
    }
}
