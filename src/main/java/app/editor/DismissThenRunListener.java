/*
 * Click listener that dismisses the rewarded ad dialog and then runs the confirm callback given at
 * construction.
 */
package app.editor;

import android.view.View;

import app.ui.dialog.RewardedAdDialog;

public class DismissThenRunListener implements View.OnClickListener {

    public final BaseActivity host;
    public final RewardedAdDialog dialog;
    public final Runnable callback;

    public DismissThenRunListener(BaseActivity host, RewardedAdDialog dialog, Runnable onConfirm) {
        this.host = host;
        this.dialog = dialog;
        this.callback = onConfirm;
    }

    @Override
    public void onClick(View view) {
        dialog.dismissAllowingStateLoss();
        // The callback may be null, and then the click only dismisses. When present, it runs after
        // the dismiss call, never before it.
        if (callback != null) {
            callback.run();
        }
    }
}
