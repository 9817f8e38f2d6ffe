/*
 * When a dialog is cancelled, for example by the back key or a touch outside it, this sends the
 * owner library to the item's key.
 */
package app.library.ui;

import android.content.DialogInterface;

import app.editor.items.LibraryUnit;
import app.editor.items.LockableItem;

public class ItemCancelListener implements DialogInterface.OnCancelListener {
    public final AbsEffectLibrary owner;
    public final LibraryUnit item;

    public ItemCancelListener(AbsEffectLibrary owner, LibraryUnit item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The item must be a LockableItem, or the cast throws.
        owner.navigateTo(((LockableItem)item).getKey());
    }
}
