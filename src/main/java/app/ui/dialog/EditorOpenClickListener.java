/*
 * Click handler that asks the hosting EditorActivity to show its audio mixing dialog.
 */
package app.ui.dialog;

import android.app.Activity;
import android.view.View;

import com.torletro.powerdirector.EditorActivity;

public class EditorOpenClickListener implements View.OnClickListener {
    public final SettingsFragment fragment;

    public EditorOpenClickListener(SettingsFragment parentFragment) {
        this.fragment = parentFragment;
    }

    @Override
    public void onClick(View v) {
        Activity activity = this.fragment.getActivity();
        // Skipped when the fragment is detached (null activity) or its host is not an
        // EditorActivity.
        if (activity != null && (activity instanceof EditorActivity)) {
            ((EditorActivity) activity).showAudioMixingDialog();
        }
    }
}
