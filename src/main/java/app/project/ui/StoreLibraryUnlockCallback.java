/*
 * Result callback for the unlock-all free-trial flow. On completion and on error alike, it
 * refreshes the store activity's restore buttons, so they reflect the outcome either way.
 */
package app.project.ui;

import com.torletro.powerdirector.project.StoreLibraryActivity;

import app.diagnostics.AsyncCallback;

public class StoreLibraryUnlockCallback extends AsyncCallback<Void, Void>
{
    public final StoreLibraryUnlockClickListener holder;

    public StoreLibraryUnlockCallback(StoreLibraryUnlockClickListener listener) {
        this.holder = listener;
    }

    @Override
    public void onComplete(Void param1) {
        StoreLibraryActivity.updateRestoreButtonsFor(this.holder.activity);
    }

    @Override
    public void onError(Void param1) {
        StoreLibraryActivity.updateRestoreButtonsFor(this.holder.activity);
    }
}
