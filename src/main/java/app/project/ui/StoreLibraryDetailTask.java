/*
 * Callback that, once its task completes, selects the given item with its view in the store
 * library screen, but only if that activity is not finishing or destroyed; errors are ignored.
 */
package app.project.ui;

import android.view.View;

import com.torletro.powerdirector.project.StoreLibraryActivity;

import app.diagnostics.AsyncCallback;
import app.editor.items.LockableItem;

public class StoreLibraryDetailTask extends AsyncCallback<Void, Void> {

    public final StoreLibraryActivity activity;

    public final LockableItem item;

    public final View view;

    public StoreLibraryDetailTask(StoreLibraryActivity storeLibraryActivity, LockableItem lockableItem, View view) {
        this.activity = storeLibraryActivity;
        this.item = lockableItem;
        this.view = view;
    }

    @Override
    public void onComplete(Void result) {
        // The screen can close while the task runs, and the selection would then act on an
        // activity that is gone.
        if (!this.activity.isFinishingOrDestroyed()) {
            StoreLibraryActivity.onItemSelectedFor(this.activity, this.item, this.view);
        }
    }

    @Override
    public void onError(Void param) {
    }
}
