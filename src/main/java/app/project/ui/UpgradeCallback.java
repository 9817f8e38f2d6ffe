/*
 * Async callback passed to the watermark upgrade dialog. On completion it dispatches
 * ACTION_UPGRADE_TO_FULL on the event bus immediately; errors are ignored.
 */
package app.project.ui;

import app.diagnostics.AsyncCallback;
import app.editor.EventBus;

public class UpgradeCallback extends AsyncCallback<Void,Void>
{
    public final WatermarkToggleListener listener;

    public UpgradeCallback(WatermarkToggleListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onComplete(Void args)
    {
        EventBus.dispatchNow(EventBus.EventType.ACTION_UPGRADE_TO_FULL);
    }

    @Override
    public void onError(Void args)
    {
    }
}
