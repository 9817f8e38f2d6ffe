/*
 * Click handler that cancels the upgrade dialog's underlying dialog, which runs its cancel path
 * rather than a plain dismiss.
 */
package app.ui.dialog;

import android.view.View;

public class CancelClickListener3 implements View.OnClickListener {

    public final UpgradeDialog owner;

    public CancelClickListener3(UpgradeDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {

        owner.getDialog().cancel();
    }
}
