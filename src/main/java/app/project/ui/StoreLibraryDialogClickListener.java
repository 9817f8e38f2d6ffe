/*
 * Dialog button handler for a store library item. The OK button starts a purchase of the item's
 * SKU and the restore button starts a purchase restore, both only while the activity is alive.
 */
package app.project.ui;

import android.content.DialogInterface;
import android.view.View;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.project.StoreLibraryActivity;

import app.diagnostics.AsyncCallback;
import app.editor.items.LockableItem;

public class StoreLibraryDialogClickListener implements DialogInterface.OnClickListener {

    public final StoreLibraryActivity activity;

    public final AsyncCallback callback;

    public final LockableItem project;

    public final View view;

    public StoreLibraryDialogClickListener(StoreLibraryActivity storeLibraryActivity, AsyncCallback asyncCallback, LockableItem lockableItem, View view) {
        this.activity = storeLibraryActivity;
        this.callback = asyncCallback;
        this.project = lockableItem;
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (!this.activity.isFinishingOrDestroyed()) {
            // The which value is compared with view ids; any other value does nothing.
            if (i == R.id.btnOkText) {
                // The purchase source label is "Store_" followed by the library name for the
                // screen's current library type.
                this.activity.purchaseSku(this.callback, "Store_" + StoreLibraryActivity.getLibraryNameFor(this.activity, StoreLibraryActivity.getLibraryType(this.activity)), this.project.getSku());
            } else if (i == R.id.btnRestore) {
                // Restore results go to StoreLibraryRestoreTask, which reads the activity, item
                // and view back from this listener.
                this.activity.restorePurchase(new StoreLibraryRestoreTask(this), this.project.getSku());
            }
        }
    }
}
