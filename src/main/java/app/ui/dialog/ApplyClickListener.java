/*
 * Apply button handler: passes the dialog's current volume map to its listener when one is set,
 * then dismisses the dialog even when none is.
 */
package app.ui.dialog;

import android.view.View;

public class ApplyClickListener implements View.OnClickListener {
    public final AudioMixingDialog owner;

    public ApplyClickListener(AudioMixingDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (AudioMixingDialog.getListener(owner) != null) {
            AudioMixingDialog.getListener(owner).onVolumesChanged(AudioMixingDialog.collectVolumes(owner));
        }
        owner.dismissAllowingStateLoss();
    }
}
