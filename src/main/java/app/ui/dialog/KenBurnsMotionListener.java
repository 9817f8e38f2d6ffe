/*
 * Reacts to the Ken Burns motion radio group by recording the chosen motion type on the dialog and
 * copying it into the dialog's arguments bundle so the choice is kept. Choosing custom motion with
 * a listener set applies the dialog's effect right away and dismisses the dialog.
 */
package app.ui.dialog;

import android.widget.RadioGroup;

import com.torletro.powerdirector.DRA140414_02.R;

public class KenBurnsMotionListener implements RadioGroup.OnCheckedChangeListener
{
    public final KenBurnsDialog owner;

    public KenBurnsMotionListener(KenBurnsDialog kenBurnsDialog) {
        owner = kenBurnsDialog;
    }

    @Override
    public void onCheckedChanged(RadioGroup radiogroup, int id) {
        // motion type: 2 = custom, 1 = random, 0 = any other choice
        if (id == R.id.radiobutton_kenburns_custom_motion) {
            KenBurnsDialog.setMotionType(owner, 2);
        } else if (id == R.id.radiobutton_kenburns_random_motion) {
            KenBurnsDialog.setMotionType(owner, 1);
        } else {
            KenBurnsDialog.setMotionType(owner, 0);
        }
        // The value is written to the arguments on every change, before the custom check, so it is
        // kept even when the dialog stays open.
        KenBurnsDialog.putMotionType(owner.getArguments(), KenBurnsDialog.getMotionType(owner));
        // Random or other choices leave the dialog open; custom with no listener also stays open.
        if (KenBurnsDialog.getMotionType(owner) == 2 && KenBurnsDialog.getListener(owner) != null) {
            KenBurnsDialog.getListener(owner).onEffectApply(KenBurnsDialog.getEffect(owner));
            KenBurnsDialog.dismissSelf(owner);
        }
    }
}
