/*
 * Forwards a click to the InterstitialTrialDialog's click listener with code 5203 when the monthly
 * flag is set and 5205 otherwise, the reverse of OkOptionClickListener.
 */
package app.ui.dialog;

import android.view.View;

public class ConfirmClickListener2 implements View.OnClickListener {

    private final InterstitialTrialDialog owner;

    ConfirmClickListener2(InterstitialTrialDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // With no listener the click does nothing, and this listener never dismisses the dialog.
        if(InterstitialTrialDialog.getClickListener(owner) != null) {
            if(InterstitialTrialDialog.isWithMonthly(owner)) {
                InterstitialTrialDialog.getClickListener(owner).onClick(owner.getDialog(), 5203);
            }
            else {
                InterstitialTrialDialog.getClickListener(owner).onClick(owner.getDialog(), 5205);
            }
        }
    }

}
