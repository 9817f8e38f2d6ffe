/*
 * When run, shows the resume dialog through AccountHoldUtil for the stored activity and hands it
 * the stored callback; being a Runnable, it can be posted to run later.
 */
package app.editor;

import app.diagnostics.AsyncCallback;
import app.iap.AccountHoldUtil;

public class ActivityUnloader implements Runnable
{
    public final BaseActivity activity;
    public final AsyncCallback callback;

    public ActivityUnloader(BaseActivity owner, AsyncCallback asyncCallback)
    {
        this.activity = owner;
        this.callback = asyncCallback;
    }

    @Override
    public void run()
    {
        AccountHoldUtil.showResumeDialog(this.activity, this.callback);
    }
}
