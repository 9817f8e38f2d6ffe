package app.ui.dialog;

import android.view.View;

/**
 * Tap on the custom motion option of the Ken Burns dialog.
 */
public class RoiConfirmClickListener implements View.OnClickListener {
    public final KenBurnsDialog owner;

    public RoiConfirmClickListener(KenBurnsDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // Selecting custom motion is handled by KenBurnsMotionListener, which closes the dialog;
        // a tap on the already selected custom option opens the ROI editor the same way.
        if (owner.getDialog() == null || !owner.getDialog().isShowing()) {
            return;
        }
        if (KenBurnsDialog.getMotionType(owner) == 2 && KenBurnsDialog.getListener(owner) != null) {
            KenBurnsDialog.getListener(owner).onEffectApply(KenBurnsDialog.getEffect(owner));
            KenBurnsDialog.dismissSelf(owner);
        }
    }
}
