/*
 * Cancels the activation dialog's underlying Dialog on click, which runs its cancel listener
 * before dismissing it.
 */
package app.ui.dialog;

import android.view.View;

public class CancelClickListener6 implements View.OnClickListener {
    public final ActivationDialog owner;

    public CancelClickListener6(ActivationDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.getDialog().cancel();
    }
}
