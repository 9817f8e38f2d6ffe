package app.ui.dialog;

import android.view.View;

/**
 * Cancel of the Ken Burns dialog: closes it without applying.
 */
public class DismissClickListener5 implements View.OnClickListener {
    public final KenBurnsDialog owner;

    public DismissClickListener5(KenBurnsDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        KenBurnsDialog.dismissSelf(owner);
    }
}
