/*
 * Completion of the awaited operation refreshes the owning SettingsFragment's upgrade banner.
 * Errors are ignored and leave the banner as it is.
 */
package app.ui.dialog;

import app.diagnostics.AsyncCallback;

public class UpdateTask extends AsyncCallback<Void, Void> {
    public final SettingsFragment owner;

    public UpdateTask(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override // app.diagnostics.AsyncCallback
    public void onError(Void message) {
    }

    @Override // app.diagnostics.AsyncCallback
    public void onComplete(Void result) {
        SettingsFragment.refreshUpgradeBannerOf(this.owner);
    }
}
