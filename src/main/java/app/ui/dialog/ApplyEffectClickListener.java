package app.ui.dialog;

import android.view.View;

/**
 * Apply of the Ken Burns dialog: the chosen motion goes to the current clip (the editor's
 * onMotionApplyAll applies it to the current view; its onMotionSelected applies it to every clip).
 */
public class ApplyEffectClickListener implements View.OnClickListener {
    public final KenBurnsDialog owner;

    public ApplyEffectClickListener(KenBurnsDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        if (KenBurnsDialog.getListener(owner) != null) {
            KenBurnsDialog.getListener(owner).onMotionApplyAll(KenBurnsDialog.getMotionType(owner), KenBurnsDialog.getEffect(owner));
        }
        KenBurnsDialog.dismissSelf(owner);
    }
}
