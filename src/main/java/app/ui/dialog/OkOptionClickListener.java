/*
 * Forwards a click to the InterstitialTrialDialog's click listener with code 5205 when the monthly
 * flag is set and 5203 otherwise, the reverse of ConfirmClickListener2.
 */
package app.ui.dialog;

import android.view.View;

public class OkOptionClickListener implements View.OnClickListener {

    private final InterstitialTrialDialog owner;

    OkOptionClickListener(InterstitialTrialDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Without a listener the click is ignored; the dialog is not dismissed here.
        if(InterstitialTrialDialog.getClickListener(owner) != null) {
            if(InterstitialTrialDialog.isWithMonthly(owner)) {
                InterstitialTrialDialog.getClickListener(owner).onClick(owner.getDialog(), 5205);
            }
            else {
                InterstitialTrialDialog.getClickListener(owner).onClick(owner.getDialog(), 5203);
            }
        }
    }

}
