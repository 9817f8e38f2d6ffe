/*
 * Fail callback registered on the same promise as CompletionConsumer. It receives a failure from
 * PrepareTimelineTask, such as its TimeoutException, ignores the throwable, and posts
 * DismissAndRunTask with the same task and HUD to the main thread.
 */
package app.editor.preview;

import app.ui.dialog.ProgressHud;

import com.torletro.powerdirector.App;

import org.jdeferred.FailCallback;

public class ErrorConsumer implements FailCallback<Throwable> {

    public final ReleaseTask task;
    public final ProgressHud hud;

    public ErrorConsumer(ReleaseTask task, ProgressHud hud) {
        this.task = task;
        this.hud = hud;
    }

    @Override
    public void onFail(Throwable aThrowable) {
        App.runOnMainThread(new DismissAndRunTask(this));
    }
}
