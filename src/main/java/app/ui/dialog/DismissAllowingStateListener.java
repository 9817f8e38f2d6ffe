/*
 * Click handler that closes an AudioMixingDialog with dismissAllowingStateLoss, which does not
 * throw if the activity state was already saved.
 */
package app.ui.dialog;

import android.view.View;

public class DismissAllowingStateListener implements View.OnClickListener {

    public final AudioMixingDialog dialog;

    public DismissAllowingStateListener(final AudioMixingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismissAllowingStateLoss();
    }
}
