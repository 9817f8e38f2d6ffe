/*
 * Done callback for the promise built in ReleaseTask; it ignores the Integer result and moves the
 * HUD dismissal and finish step onto the main thread through DismissOnDoneTask.
 */
package app.editor.preview;

import app.ui.dialog.ProgressHud;

import com.torletro.powerdirector.App;

import org.jdeferred.DoneCallback;

public class CompletionConsumer implements DoneCallback<Integer> {

    public final ReleaseTask task;
    public final ProgressHud hud;

    public CompletionConsumer(ReleaseTask task, ProgressHud hud) {
        this.task = task;
        this.hud = hud;
    }

    @Override
    public void onDone(Integer value) {
        App.runOnMainThread(new DismissOnDoneTask(this));
    }
}
