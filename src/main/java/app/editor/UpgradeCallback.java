package app.editor;

import app.diagnostics.AsyncCallback;

/**
 * Posts the upgrade-to-full event when the watermark upgrade flow completes.
 */
public class UpgradeCallback extends AsyncCallback<Void, Void> {
    public final WatermarkTouchListener owner;

    public UpgradeCallback(WatermarkTouchListener owner) {
        this.owner = owner;
    }

    /**
     * Only completion broadcasts the upgrade event. An error posts nothing.
     */
    @Override
    public void onComplete(Void v) {
        EventBus.postEvent(EventBus.EventType.ACTION_UPGRADE_TO_FULL);
    }

    @Override
    public void onError(Void v) {
        // do nothing
    }
}
