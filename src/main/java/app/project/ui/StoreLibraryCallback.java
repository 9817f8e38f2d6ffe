/*
 * Handles completion of the upgrade flow started by StoreDownloadClickListener. It selects the
 * item on its view first and then releases it in the activity; an error leaves the item as it was.
 */
package app.project.ui;

import app.diagnostics.AsyncCallback;
import com.torletro.powerdirector.project.StoreLibraryActivity;

public class StoreLibraryCallback extends AsyncCallback<Void, Void> {

    public final StoreDownloadClickListener parent;

    public StoreLibraryCallback(StoreDownloadClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onComplete(Void result) {
        StoreLibraryActivity.onItemSelectedFor(parent.activity, parent.item, parent.view);
        // The item is released after selection, so the selection still works on the held item.
        StoreLibraryActivity.releaseItemFor(parent.activity, parent.item);
    }

    @Override
    public void onError(Void result) {

    }
}
