package app.ui.dialog;

import android.view.View;

/**
 * Apply-all of the Ken Burns dialog: the chosen motion goes to every photo.
 */
public class ApplyAllClickListener implements View.OnClickListener {
    public final KenBurnsDialog owner;

    public ApplyAllClickListener(KenBurnsDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        if (KenBurnsDialog.getListener(owner) != null) {
            KenBurnsDialog.getListener(owner).onMotionSelected(KenBurnsDialog.getMotionType(owner), KenBurnsDialog.getEffect(owner));
        }
        KenBurnsDialog.dismissSelf(owner);
    }
}
