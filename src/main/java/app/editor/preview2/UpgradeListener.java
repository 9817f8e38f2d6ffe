/*
 * On successful completion, immediately dispatches the upgrade-to-full action on the EventBus and
 * ignores the result value. Errors are ignored as well.
 */
package app.editor.preview2;

import app.diagnostics.AsyncCallback;
import app.editor.EventBus;

public class UpgradeListener extends AsyncCallback
{
    public final EditorPanel owner;


    public UpgradeListener(EditorPanel panel)
    {
        this.owner = panel;
    }

    @Override
    public void onError(Object content)
    {

    }

    @Override
    public void onComplete(Object result)
    {
        EventBus.dispatchNow(EventBus.EventType.ACTION_UPGRADE_TO_FULL);
    }
}
