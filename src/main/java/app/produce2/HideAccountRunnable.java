/*
 * Main-thread step run after a failed cloud account request. It hides the account name view and
 * the sign-out button of the dialog reached through the task.
 */
package app.produce2;

import android.view.View;

import com.torletro.powerdirector.DRA140414_02.R;

public class HideAccountRunnable implements Runnable {
    public final CloudAccountTask owner;

    public HideAccountRunnable(CloudAccountTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.owner.rootView.findViewById(R.id.cloud_account_name).setVisibility(View.GONE);
        owner.owner.rootView.findViewById(R.id.btn_sign_out).setVisibility(View.GONE);
    }
}
