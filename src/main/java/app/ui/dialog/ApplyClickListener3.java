/*
 * Click handler for a KenBurnsDialog button. It passes the dialog's current effect to the listener
 * when one is attached, then dismisses the dialog and notifies its dismiss listener either way.
 */
package app.ui.dialog;

import android.view.View;

public class ApplyClickListener3 implements View.OnClickListener {
    public final KenBurnsDialog owner;

    public ApplyClickListener3(KenBurnsDialog owner) {
        this.owner = owner;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        if (KenBurnsDialog.getListener(this.owner) != null) {
            KenBurnsDialog.getListener(this.owner).onEffectApply(KenBurnsDialog.getEffect(this.owner));
        }
        KenBurnsDialog.dismissSelf(this.owner);
    }
}
