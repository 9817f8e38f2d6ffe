/*
 * Click handler for the upgrade dialog's positive button: it forwards the click to the dialog's
 * positive listener as BUTTON_POSITIVE when one is set, then dismisses the dialog in every case.
 */
package app.ui.dialog;

import android.content.DialogInterface;
import android.view.View;

public class PositiveClickListener implements View.OnClickListener {

    public final UpgradeDialog owner;

    public PositiveClickListener(UpgradeDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (UpgradeDialog.getPositiveListener(owner) != null) {
            UpgradeDialog.getPositiveListener(owner).onClick(owner.getDialog(), DialogInterface.BUTTON_POSITIVE);
        }
        owner.getDialog().dismiss();
    }
}
