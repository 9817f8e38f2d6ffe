/*
 * Click handler that closes a confirmation dialog with dismissAllowingStateLoss, so the dismissal
 * still goes through after the host has saved its instance state.
 */
package app.clip.fx;

import android.view.View;

import app.ui.dialog.ConfirmDialog;

public class DismissClickListener implements View.OnClickListener {
    public final TimelineTrack manager;
    public final ConfirmDialog dialog;

    public DismissClickListener(TimelineTrack manager, ConfirmDialog dialog) {
        this.manager = manager;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismissAllowingStateLoss();
    }
}
