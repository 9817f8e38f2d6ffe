/*
 * Callback for the upgrade dialog opened from settings: on completion it dispatches
 * ACTION_UPGRADE_TO_FULL at once, and onError does nothing.
 */
package app.editor;

import app.diagnostics.AsyncCallback;

public class UpgradeToFullTask extends AsyncCallback<Void, Void> {
    public final ShareClickListener owner;

    public UpgradeToFullTask(ShareClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onComplete(Void param) {
        EventBus.dispatchNow(EventBus.EventType.ACTION_UPGRADE_TO_FULL);
    }

    @Override
    public void onError(Void param) {}
}
