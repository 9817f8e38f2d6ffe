/*
 * Click handler for a confirm dialog button. It dismisses the dialog and then sends the owner
 * library to the item's key.
 */
package app.library.ui;

import android.view.View;

import app.editor.items.LibraryUnit;
import app.editor.items.LockableItem;
import app.ui.dialog.ConfirmDialog;

public class DismissClickListener implements View.OnClickListener {
    public final AbsEffectLibrary owner;
    public final ConfirmDialog dialog;
    public final LibraryUnit item;

    public DismissClickListener(AbsEffectLibrary owner, ConfirmDialog dialog, LibraryUnit item) {
        this.owner = owner;
        this.dialog = dialog;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // dismissAllowingStateLoss lets the dismissal go through even after the activity has saved
        // its state.
        dialog.dismissAllowingStateLoss();
        // The item must be a LockableItem, or this cast throws.
        owner.navigateTo(((LockableItem)item).getKey());
    }
}
