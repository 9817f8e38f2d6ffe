/*
 * Handles the end of a purchase restore started from the store library dialog. On completion it
 * selects and then releases the item when the activity is alive and the item is now available, or
 * when an active subscription exists. Errors are ignored.
 */
package app.project.ui;

import com.torletro.powerdirector.project.StoreLibraryActivity;

import app.diagnostics.AsyncCallback;
import app.iap.IapManager;

public class StoreLibraryRestoreTask extends AsyncCallback<Object, Object> {

    public final StoreLibraryDialogClickListener parent;

    public StoreLibraryRestoreTask(StoreLibraryDialogClickListener storeLibraryDialogClickListener) {
        this.parent = storeLibraryDialogClickListener;
    }

    @Override
    public void onComplete(Object result) {
        if ((!this.parent.activity.isFinishingOrDestroyed() && StoreLibraryActivity.isItemAvailableFor(this.parent.activity, this.parent.project)) || IapManager.getInstance().hasActiveSubscription()) {
            StoreLibraryActivity.onItemSelectedFor(this.parent.activity, this.parent.project, this.parent.view);
            StoreLibraryActivity.releaseItemFor(this.parent.activity, this.parent.project);
        }
    }

    @Override
    public void onError(Object param) {
    }
}
