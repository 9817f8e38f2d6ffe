/*
 * Main-thread UI step after sign-in: it shows the account name and the sign-out button if they are
 * hidden, then runs the owner's onDone.
 */
package app.produce2;

import android.view.View;

import com.torletro.powerdirector.DRA140414_02.R;

public class SignedInUiTask implements Runnable {
    public final SignInCallback owner;

    public SignedInUiTask(SignInCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // The name is set only while the view is GONE, so a name that is already visible keeps its
        // text.
        if (owner.panel.cloudAccountNameView.getVisibility() == View.GONE) {
            owner.panel.cloudAccountNameView.setText(owner.panel.cloudManager.getAccountName());
            owner.panel.cloudAccountNameView.setVisibility(View.VISIBLE);
        }
        if (owner.panel.rootView.findViewById(R.id.btn_sign_out).getVisibility() == View.GONE)
            owner.panel.rootView.findViewById(R.id.btn_sign_out).setVisibility(View.VISIBLE);

        // onDone runs after the UI update, even when nothing needed to change.
        owner.onDone.run();
    }
}
