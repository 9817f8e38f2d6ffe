/*
 * Runs after the upgrade dialog opened by RemoveAdClickListener finishes. Completion announces the
 * upgrade and records it, while errors do nothing.
 */
package ad.projectlist;

import app.diagnostics.AsyncCallback;
import app.editor.EventBus;

public class UpgradeTask2 extends AsyncCallback<Void, Void> {
    public final RemoveAdClickListener owner;

    public UpgradeTask2(RemoveAdClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onError(Void result) {

    }

    @Override
    public void onComplete(Void result) {
        // The upgrade event is dispatched at once, before the completion is tracked.
        EventBus.dispatchNow(EventBus.EventType.ACTION_UPGRADE_TO_FULL);
        ProjectListPanel.trackRemoveButton(owner.panel, "complete");
    }
}
