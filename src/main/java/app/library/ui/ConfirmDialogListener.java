package app.library.ui;

import android.content.DialogInterface;
import android.view.View;

import app.diagnostics.AsyncCallback;
import app.editor.BaseActivity;
import app.editor.items.LibraryUnit;
import app.editor.items.LockableItem;

import com.torletro.powerdirector.DRA140414_02.R;

/**
 * Buttons of the effect folder's content-pack dialog: OK buys the folder's SKU, restore restores
 * purchases; either completes the given task.
 */
class ConfirmDialogListener implements DialogInterface.OnClickListener {
    private final AbsEffectLibrary owner;
    private final BaseActivity activity;
    private final AsyncCallback task;
    private final LibraryUnit item;
    private final View anchor;

    ConfirmDialogListener(AbsEffectLibrary owner, BaseActivity activity, AsyncCallback task, LibraryUnit item, View anchor) {
        this.owner = owner;
        this.activity = activity;
        this.task = task;
        this.item = item;
        this.anchor = anchor;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (activity == null)
            return;
        // A button was chosen, so the rewarded-ad offer is not shown when the dialog closes.
        AbsEffectLibrary.setCanPreview(owner, false);
        String sku = ((LockableItem) item).getSku();
        if (which == R.id.btnOkText)
            activity.purchaseSku(task, owner.getAnalyticsName(), sku);
        else if (which == R.id.btnRestore)
            activity.restorePurchase(task, sku);
    }
}
