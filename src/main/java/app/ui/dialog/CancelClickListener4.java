/*
 * Cancels the owning InterstitialTrialDialog's dialog on click, which also runs any cancel
 * listener before dismissing.
 */
package app.ui.dialog;

import android.view.View;

public class CancelClickListener4 implements View.OnClickListener {

    private final InterstitialTrialDialog owner;

    CancelClickListener4(InterstitialTrialDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.getDialog().cancel();
    }

}
