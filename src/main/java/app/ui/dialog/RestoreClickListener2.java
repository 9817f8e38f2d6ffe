/*
 * Reports a click to the InterstitialTrialDialog's listener with the restore button's ID as the
 * code, then dismisses the dialog whether or not a listener is set.
 */
package app.ui.dialog;

import android.view.View;

import com.torletro.powerdirector.DRA140414_02.R;

public class RestoreClickListener2 implements View.OnClickListener {

    private final InterstitialTrialDialog owner;

    RestoreClickListener2(InterstitialTrialDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if(InterstitialTrialDialog.getClickListener(owner) != null) {
            InterstitialTrialDialog.getClickListener(owner).onClick(owner.getDialog(), R.id.btnRestore);
        }
        owner.getDialog().dismiss();
    }

}
