/*
 * Handles the sign-out click: it hides the account name and the sign-out button, then signs out
 * through the cloud manager with a null callback, so no result is handled.
 */
package app.produce2;

import android.view.View;

import com.torletro.powerdirector.DRA140414_02.R;

public class SignOutClickListener implements View.OnClickListener {
    public final ProduceDialog panel;

    public SignOutClickListener(ProduceDialog panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View view) {
        panel.rootView.findViewById(R.id.cloud_account_name).setVisibility(View.GONE);
        panel.rootView.findViewById(R.id.btn_sign_out).setVisibility(View.GONE);
        panel.cloudManager.signOut(null);
    }
}
