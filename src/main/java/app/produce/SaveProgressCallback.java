/*
 * Result handler for StartExportRunnable's unlock request, reaching the format through the owning
 * task: success unlocks the profile, failure reverts the selection.
 */
package app.produce;

import app.diagnostics.AsyncCallback;

public class SaveProgressCallback extends AsyncCallback {
    public final StartExportRunnable owner;

    public SaveProgressCallback(StartExportRunnable owner) {

        this.owner = owner;
    }

    @Override
    public void onComplete(Object data) {
        owner.owner.format.setProfileUnlocked(true);
    }

    @Override
    public void onError(Object error) {
        owner.owner.format.revertProfileSelection();
    }
}
